/*
 * Maps any Throwable to a new default UpDataBean and discards the error itself.
 */
package com.example.yinleme.zhuanzhuandashi.activity.ui.fragment.kt

import com.example.yinleme.zhuanzhuandashi.bean.UpDataBean

object UpDataFallback : (Throwable) -> UpDataBean {
    override fun invoke(throwable: Throwable) = UpDataBean()
}
