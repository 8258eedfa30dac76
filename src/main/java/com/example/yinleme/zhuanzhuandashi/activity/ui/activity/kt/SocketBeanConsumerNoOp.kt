package com.example.yinleme.zhuanzhuandashi.activity.ui.activity.kt

import com.example.yinleme.zhuanzhuandashi.bean.BaseSocketBean

/** Result handler that ignores the received [BaseSocketBean]. */
internal object SocketBeanConsumerNoOp : (BaseSocketBean?) -> Unit {
    /**
     * Null and non-null results are both ignored.
     */
    override fun invoke(baseSocketBean: BaseSocketBean?) {
    }
}
