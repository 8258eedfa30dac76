/*
 * Maps any Throwable to a fresh default BuyPackBean and discards the error; callers can use it as
 * a Kotlin function value or, through @JvmStatic, as a static call from Java.
 */
package com.example.yinleme.zhuanzhuandashi.activity.ui.activity.kt

import com.example.yinleme.zhuanzhuandashi.bean.BuyPackBean

internal object BuyPackFallbackMapper : (Throwable) -> BuyPackBean {
    override fun invoke(e: Throwable): BuyPackBean {
        return BuyPackBean()
    }

    @JvmStatic
    fun toBuyPackBean(e: Throwable): BuyPackBean {
        return invoke(e)
    }
}
