package com.example.yinleme.zhuanzhuandashi.activity.ui.activity.kt

import kotlin.jvm.internal.Ref

/** Posted by SecaiAdapter to refresh itself once the RecyclerView's layout pass is done. */
class SecaiAdapterNotifyRunnableAlt(
    val ref: Ref.ObjectRef<SecaiAdapter>
) : Runnable {
    override fun run() {
        ref.element.notifyDataSetChanged()
    }
}
