/*
 * Shows a fixed agreement text. The title extra is shown as the heading and also picks which
 * string resource fills the content view.
 */
package com.example.yinleme.zhuanzhuandashi.activity.ui.activity.kt

import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.example.yinleme.cadzhuanhuan.R
import com.example.yinleme.zhuanzhuandashi.base.BaseActivity
import unnamed.BasePresenter
import unnamed.FileFormatUtil

/** Shows one agreement text, chosen by the extra "title" (会员协议, 隐私政策, 续费协议, 注销协议). */
class LookTextActivity : BaseActivity<BasePresenter>() {

    override fun createPresenter(): BasePresenter = BasePresenter()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_look_text)
        findViewById<View>(R.id.layout_status_height).layoutParams.height = FileFormatUtil.getStatusBarHeight(this)
        findViewById<ImageView>(R.id.activity_look_text_back).setOnClickListener { finish() }
        // Without the extra the screen behaves as the VIP agreement, the same text the else branch
        // below gives.
        val title = intent.getStringExtra("title") ?: "会员协议"
        findViewById<TextView>(R.id.activity_look_text_title).text = title
        // Titles are matched exactly. Any other title, such as "用户协议", still shows look_text_vip
        // while displaying its own heading.
        findViewById<TextView>(R.id.activity_look_text_content).setText(when (title) {
            "隐私政策" -> R.string.look_text_privacy
            "续费协议" -> R.string.look_text_renew
            "注销协议" -> R.string.look_text_logout
            else -> R.string.look_text_vip
        })
    }
}
