package com.example.yinleme.zhuanzhuandashi.activity.ui.activity.kt

import com.example.yinleme.zhuanzhuandashi.bean.BaseSocketBean

/** Result handler that ignores the received [BaseSocketBean]. */
internal object SocketBeanConsumer : (BaseSocketBean?) -> Unit {
    /**
     * The empty body means a response, even a null one, triggers nothing further.
     */
    override fun invoke(baseSocketBean: BaseSocketBean?) {
    }
}
