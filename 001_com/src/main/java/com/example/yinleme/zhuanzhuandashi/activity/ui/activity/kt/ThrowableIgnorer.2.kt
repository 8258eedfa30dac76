package com.example.yinleme.zhuanzhuandashi.activity.ui.activity.kt

/** Error handler that swallows the throwable. */
internal object ThrowableIgnorer : (Throwable?) -> Unit {
    /**
     * Accepts null, and errors here are neither logged nor rethrown.
     */
    override fun invoke(throwable: Throwable?) {
        // no-op
    }
}
