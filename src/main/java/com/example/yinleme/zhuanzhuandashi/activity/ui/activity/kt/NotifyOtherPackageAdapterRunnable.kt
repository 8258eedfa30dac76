/*
 * Runnable that calls notifyDataSetChanged on whatever adapter the shared Ref holds, reading the
 * Ref only when it runs, so an adapter assigned later is the one refreshed.
 */
package com.example.yinleme.zhuanzhuandashi.activity.ui.activity.kt

import androidx.recyclerview.widget.RecyclerView
import kotlin.jvm.internal.Ref

internal class NotifyOtherPackageAdapterRunnable(
    private val packageListAdapter: Ref.ObjectRef<out RecyclerView.Adapter<*>>
) : Runnable {
    override fun run() {
        packageListAdapter.element.notifyDataSetChanged()
    }
}
