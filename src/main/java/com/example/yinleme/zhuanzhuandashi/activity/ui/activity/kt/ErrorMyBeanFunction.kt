package com.example.yinleme.zhuanzhuandashi.activity.ui.activity.kt

import com.example.yinleme.zhuanzhuandashi.bean.MyBean

// Fallback result when the user-info request fails; marks 401 errors with code 401
object ErrorMyBeanFunction : (Throwable) -> MyBean {
    override fun invoke(throwable: Throwable): MyBean {

        val bean = MyBean()
        // Matches "401" anywhere in the error text, which sends doTop3 to the guest rules.
        if (throwable.toString().contains("401")){
            bean.code = 401
        }

        return bean
    }

}
