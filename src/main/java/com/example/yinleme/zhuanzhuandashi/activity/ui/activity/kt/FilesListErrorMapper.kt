/*
 * Maps any Throwable to a default-constructed FilesListBean, so a failure still yields an object.
 */
package com.example.yinleme.zhuanzhuandashi.activity.ui.activity.kt

import com.example.yinleme.zhuanzhuandashi.bean.FilesListBean

object FilesListErrorMapper : Function1<Throwable, FilesListBean> {
    override fun invoke(throwable: Throwable): FilesListBean = FilesListBean()
}
