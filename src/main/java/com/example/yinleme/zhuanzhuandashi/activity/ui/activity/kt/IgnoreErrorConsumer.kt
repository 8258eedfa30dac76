/*
 * Error handler that accepts any Throwable and does nothing with it.
 */
package com.example.yinleme.zhuanzhuandashi.activity.ui.activity.kt

object IgnoreErrorConsumer : Function1<Throwable, Unit> {
    override fun invoke(exception: Throwable) = Unit
}
