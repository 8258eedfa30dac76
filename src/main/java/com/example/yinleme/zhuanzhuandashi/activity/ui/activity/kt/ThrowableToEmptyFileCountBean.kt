package com.example.yinleme.zhuanzhuandashi.activity.ui.activity.kt

import com.example.yinleme.zhuanzhuandashi.bean.FileCountBean

/** Error fallback: maps any throwable to an empty [FileCountBean]. */
internal object ThrowableToEmptyFileCountBean : (Throwable) -> FileCountBean {
    /**
     * Returns a new empty bean on each call. The throwable is never read.
     */
    override fun invoke(o: Throwable): FileCountBean {
        return FileCountBean()
    }
}
