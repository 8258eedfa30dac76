/*
 * Runnable that refreshes the PackageListAdapter held in a shared Ref; it reads the Ref only when
 * it runs, so it refreshes whichever adapter the Ref holds at that moment.
 */
package com.example.yinleme.zhuanzhuandashi.activity.ui.activity.kt

import kotlin.jvm.internal.Ref

internal class NotifyPackageAdapterRunnable(
    private val packageListAdapter: Ref.ObjectRef<PackageListAdapter>
) : Runnable {
    override fun run() {
        packageListAdapter.element.notifyDataSetChanged()
    }
}
