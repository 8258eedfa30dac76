/*
 * Callback that takes a BaseSocketBean, ignores its contents, and only logs a fixed update-success
 * message through AppLogger.
 */
package com.example.yinleme.zhuanzhuandashi.activity.ui.activity.kt

import com.example.yinleme.zhuanzhuandashi.bean.BaseSocketBean
import unnamed.AppLogger

internal object SocketBeanUpdateNotifier : Function1<BaseSocketBean, Unit> {
    override fun invoke(bean: BaseSocketBean) {
        AppLogger.log("更新成功!")
    }
}
