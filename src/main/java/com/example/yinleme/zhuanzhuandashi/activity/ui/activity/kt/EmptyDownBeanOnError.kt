/*
 * Error handler that ignores the throwable and always returns a new default-constructed
 * DownFileInForBean.
 */
package com.example.yinleme.zhuanzhuandashi.activity.ui.activity.kt

import com.example.yinleme.zhuanzhuandashi.bean.DownFileInForBean

internal object EmptyDownBeanOnError : (Throwable) -> DownFileInForBean {
        override fun invoke(throwable: Throwable): DownFileInForBean {
            return DownFileInForBean()
        }

    }
