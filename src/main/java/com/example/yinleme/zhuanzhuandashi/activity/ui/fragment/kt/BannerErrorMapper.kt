package com.example.yinleme.zhuanzhuandashi.activity.ui.fragment.kt

import com.example.yinleme.zhuanzhuandashi.bean.BannerBean

/**
 * Any error yields a fresh empty BannerBean, so the banner request ends in doOnNext.
 */
object BannerErrorMapper : (Throwable) -> BannerBean {
    override fun invoke(throwable: Throwable) = BannerBean()
}
