package com.example.yinleme.zhuanzhuandashi.activity.ui.activity.kt

import kotlin.jvm.internal.Ref

/** Posted by the item click listener to refresh CodeAdapter once layout computation is done. */
class CodeAdapterNotifyRunnableAlt(
    val ref: Ref.ObjectRef<CodeAdapter>
) : Runnable {
    /**
     * Reads ref.element at run time, so reassigning it redirects the refresh.
     */
    override fun run() {
        ref.element.notifyDataSetChanged()
    }
}
