/*
 * Error handler that ignores the throwable and always returns a new default-constructed
 * UpFilesOCRBean.
 */
package com.example.yinleme.zhuanzhuandashi.activity.ui.activity.kt

import com.example.yinleme.zhuanzhuandashi.bean.UpFilesOCRBean

internal object EmptyOcrBeanOnError : (Throwable) -> UpFilesOCRBean {
        override fun invoke(throwable: Throwable): UpFilesOCRBean {
            return UpFilesOCRBean()
        }

    }
