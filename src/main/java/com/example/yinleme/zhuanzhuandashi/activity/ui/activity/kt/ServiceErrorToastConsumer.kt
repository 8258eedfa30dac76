/*
 * Error handler that ignores the Throwable's details and shows the same service-error toast each
 * time.
 */
package com.example.yinleme.zhuanzhuandashi.activity.ui.activity.kt

import unnamed.ToastUtils

object ServiceErrorToastConsumer : Function1<Throwable, Unit> {
    override fun invoke(exception: Throwable) {
        ToastUtils.show("服务异常!")
    }
}
