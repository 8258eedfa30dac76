package com.example.yinleme.zhuanzhuandashi.activity.ui.fragment.kt

import com.example.yinleme.zhuanzhuandashi.bean.IconListBean

/**
 * Any error yields a fresh empty IconListBean, so the icon request ends in doOnNext.
 */
object IconErrorMapper : (Throwable) -> IconListBean {
    override fun invoke(throwable: Throwable) = IconListBean()
}
