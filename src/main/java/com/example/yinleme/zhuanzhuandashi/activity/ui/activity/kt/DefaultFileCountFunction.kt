/*
 * Supplies an RxJava onErrorReturn fallback that ignores the Throwable and yields a newly
 * constructed FileCountBean.
 */
package com.example.yinleme.zhuanzhuandashi.activity.ui.activity.kt

import com.example.yinleme.zhuanzhuandashi.bean.FileCountBean

// Fallback result when the file-count request fails
object DefaultFileCountFunction : (Throwable) -> FileCountBean {
    override fun invoke(throwable: Throwable): FileCountBean {
        val defaultBean = FileCountBean()
        return defaultBean
    }

}
