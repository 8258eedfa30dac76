package com.example.yinleme.zhuanzhuandashi.activity.ui.activity.kt

import com.example.yinleme.zhuanzhuandashi.bean.FileCountBean

// Fallback result when the file-count request fails
object EmptyFileCountFunction : (Throwable) -> FileCountBean {
    /**
     * The error is dropped. The caller's code check decides what a default bean does.
     */
    override fun invoke(throwable: Throwable): FileCountBean {
        val bean = FileCountBean()

        return bean
    }

}
