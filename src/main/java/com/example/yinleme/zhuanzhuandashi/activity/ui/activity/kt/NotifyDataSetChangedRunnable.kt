package com.example.yinleme.zhuanzhuandashi.activity.ui.activity.kt

import androidx.recyclerview.widget.RecyclerView
import kotlin.jvm.internal.Ref

/** Refreshes the adapter held in the captured reference. */
internal class NotifyDataSetChangedRunnable(
    private val ref: Ref.ObjectRef<*>,
) : Runnable {
    /**
     * The reference is read when this runs. Its element must then be a RecyclerView adapter, or
     * the cast fails.
     */
    override fun run() {
        (ref.element as RecyclerView.Adapter<*>).notifyDataSetChanged()
    }
}
