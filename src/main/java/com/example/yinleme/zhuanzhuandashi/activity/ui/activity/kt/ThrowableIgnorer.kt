/*
 * Error callback that accepts any Throwable, null included, and does nothing.
 */
package com.example.yinleme.zhuanzhuandashi.activity.ui.activity.kt

internal object ThrowableIgnorer : (Throwable?) -> Unit {
    override fun invoke(throwable: Throwable?) {
        // 错误被忽略
    }
}
