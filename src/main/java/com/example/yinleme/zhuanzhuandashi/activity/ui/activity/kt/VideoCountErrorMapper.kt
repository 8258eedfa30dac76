/*
 * Maps any Throwable to a default-constructed FileCountBean, giving the same result as
 * FileCountErrorMapper.
 */
package com.example.yinleme.zhuanzhuandashi.activity.ui.activity.kt

import com.example.yinleme.zhuanzhuandashi.bean.FileCountBean

object VideoCountErrorMapper : Function1<Throwable, FileCountBean> {
    override fun invoke(throwable: Throwable): FileCountBean = FileCountBean()
}
