package com.example.yinleme.zhuanzhuandashi.activity.ui.activity.kt

/**
 * Nothing is logged or rethrown, so failures routed here leave no trace.
 */
internal object ThrowableIgnorer : Function1<Throwable, Unit> {
    // 错误被忽略
    override fun invoke(e: Throwable) {

    }
}
