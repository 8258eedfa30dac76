package com.example.yinleme.zhuanzhuandashi.activity.ui.activity.kt

import com.example.yinleme.zhuanzhuandashi.bean.MyBean

/** Error fallback: maps a throwable to an empty [MyBean], with code 401 when the
 *  error text contains "401". */
internal object ThrowableToAuthBean : (Throwable) -> MyBean {
    override fun invoke(throwable: Throwable): MyBean {
        val myBean = MyBean()
        // This matches "401" anywhere in the text, so any message containing those digits gets
        // code 401.
        if (throwable.toString().contains("401")) {
            myBean.setCode(401)
        }
        return myBean
    }
}
