package com.example.yinleme.zhuanzhuandashi.activity.ui.fragment.kt

import android.graphics.Outline
import android.view.View
import android.view.ViewOutlineProvider
import unnamed.DensityUtils

/**
 * Rounds the home banner's outline with the same 7dp radius as its images.
 */
class BannerOutlineProvider : ViewOutlineProvider() {

    override fun getOutline(view: View, outline: Outline) {
        outline.setRoundRect(0, 0, view.width, view.height, DensityUtils.dp2px(7f).toFloat())
    }
}
