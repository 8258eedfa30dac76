/*
 * Accepts any Throwable and returns Unit without logging or rethrowing it.
 */
package com.example.yinleme.zhuanzhuandashi.activity.ui.activity.kt

object NoOpErrorConsumer : Function1<Throwable, Unit> {
    override fun invoke(exception: Throwable) = Unit
}
