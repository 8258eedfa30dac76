/*
 * Turns any Throwable into a new MyBean with default fields.
 */
package com.example.yinleme.zhuanzhuandashi.activity.ui.fragment.kt

import com.example.yinleme.zhuanzhuandashi.bean.MyBean

object MyBeanFallback : (Throwable) -> MyBean {
    override fun invoke(throwable: Throwable) = MyBean().also { bean: MyBean ->
        with(bean) {
            // Any "401" in the error's toString text, including its class name, sets code to 401.
            if (throwable.toString().contains("401")) {
                code = 401
            }
        }
    }
}
