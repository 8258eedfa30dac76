package com.example.yinleme.zhuanzhuandashi.activity.ui.activity.kt

import kotlin.jvm.internal.Ref

/** Runnable that refreshes PendingAdapter when posted. */
class PendingAdapterNotifyRunnable(
    val ref: Ref.ObjectRef<PendingAdapter>
) : Runnable {
    /**
     * Refreshes the adapter held in ref.element at the moment this runs.
     */
    override fun run() {
        ref.element.notifyDataSetChanged()
    }
}
