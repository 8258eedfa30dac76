/*
 * Maps a Throwable to a default MyBean, setting code to 401 only when the error's toString()
 * contains "401"; otherwise the bean keeps its default code.
 */
package com.example.yinleme.zhuanzhuandashi.activity.ui.activity.kt

import com.example.yinleme.zhuanzhuandashi.bean.MyBean

internal object ErrorBeanMapper : (Throwable) -> MyBean {
    override fun invoke(e: Throwable): MyBean {
        val errorBean = MyBean()
        if (e.toString().contains("401")) {
            errorBean.code = 401
        }
        return errorBean
    }

    @JvmStatic
    fun toErrorBean(e: Throwable): MyBean {
        return invoke(e)
    }
}
