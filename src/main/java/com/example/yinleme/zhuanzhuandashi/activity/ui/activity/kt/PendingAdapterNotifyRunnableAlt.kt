package com.example.yinleme.zhuanzhuandashi.activity.ui.activity.kt

import kotlin.jvm.internal.Ref

/** Second runnable that refreshes PendingAdapter when posted. */
class PendingAdapterNotifyRunnableAlt(
    val ref: Ref.ObjectRef<PendingAdapter>
) : Runnable {
    /**
     * Reads ref.element only when run, so later reassignment takes effect.
     */
    override fun run() {
        ref.element.notifyDataSetChanged()
    }
}
