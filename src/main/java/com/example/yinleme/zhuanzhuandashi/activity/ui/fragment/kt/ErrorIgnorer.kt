/*
 * Accepts any Throwable and discards it without doing anything.
 */
package com.example.yinleme.zhuanzhuandashi.activity.ui.fragment.kt

object ErrorIgnorer : (Throwable) -> Unit {
    override fun invoke(e: Throwable) {}
}
