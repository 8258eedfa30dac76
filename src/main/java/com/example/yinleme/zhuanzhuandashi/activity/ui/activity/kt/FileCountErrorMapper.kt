/*
 * Maps any Throwable to a default-constructed FileCountBean and discards the error.
 */
package com.example.yinleme.zhuanzhuandashi.activity.ui.activity.kt

import com.example.yinleme.zhuanzhuandashi.bean.FileCountBean

object FileCountErrorMapper : Function1<Throwable, FileCountBean> {
    override fun invoke(throwable: Throwable): FileCountBean = FileCountBean()
}
