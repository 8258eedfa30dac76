/*
 * Error handler that accepts any throwable and discards it without doing anything.
 */
package com.example.yinleme.zhuanzhuandashi.activity.ui.activity.kt

internal object IgnoreThrowable : (Throwable) -> Unit {
        override fun invoke(throwable: Throwable) {
        }
    }
