package com.example.yinleme.zhuanzhuandashi.activity.ui.activity.kt

import kotlin.jvm.internal.Ref

/** Posted by the check listener to refresh CodeAdapter once layout computation is done. */
class CodeAdapterNotifyRunnable(
    val ref: Ref.ObjectRef<CodeAdapter>
) : Runnable {
    /**
     * Refreshes whichever adapter ref.element holds when run, not when posted.
     */
    override fun run() {
        ref.element.notifyDataSetChanged()
    }
}
