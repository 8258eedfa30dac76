package com.example.yinleme.zhuanzhuandashi.activity.ui.activity.kt

/**
 * Error callback that ignores the throwable.
 */
object ErrorIgnorer : (Throwable) -> Unit {
    /**
     * Empty body: every throwable passed in is discarded without logging.
     */
    override fun invoke(throwable: Throwable) {
        // No-op.
    }
}
