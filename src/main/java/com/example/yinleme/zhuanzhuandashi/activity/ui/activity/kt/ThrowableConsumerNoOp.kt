package com.example.yinleme.zhuanzhuandashi.activity.ui.activity.kt

/** Error handler that swallows the throwable. */
internal object ThrowableConsumerNoOp : (Throwable?) -> Unit {
    /**
     * Errors reaching this handler are dropped with no logging or rethrow.
     */
    override fun invoke(throwable: Throwable?) {
    }
}
