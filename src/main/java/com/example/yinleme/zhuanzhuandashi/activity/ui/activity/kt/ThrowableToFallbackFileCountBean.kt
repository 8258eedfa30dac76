package com.example.yinleme.zhuanzhuandashi.activity.ui.activity.kt

import com.example.yinleme.zhuanzhuandashi.bean.FileCountBean

/** Error fallback: maps any throwable to an empty [FileCountBean]. */
internal object ThrowableToFallbackFileCountBean : (Throwable) -> FileCountBean {
    /**
     * Returns a new instance per call, so no caller shares a fallback bean.
     */
    override fun invoke(throwable: Throwable): FileCountBean {
        return FileCountBean()
    }
}
