/*
 * Maps any Throwable to a new default FileCountBean and ignores the error's details.
 */
package com.example.yinleme.zhuanzhuandashi.activity.ui.fragment.kt

import com.example.yinleme.zhuanzhuandashi.bean.FileCountBean

object FileCountFallback : (Throwable) -> FileCountBean {
    override fun invoke(throwable: Throwable) = FileCountBean()
}
