/*
 * Shows a login-agreement dialog as an activity with a transparent window. The text includes two
 * tappable agreement titles that open LookTextActivity with a matching "title" extra. The decline
 * button closes the page, and the agree button acts on the "qudao" extra read at creation.
 */
package com.example.yinleme.zhuanzhuandashi.activity.ui.activity.kt

import android.content.Intent
import android.os.Bundle
import android.text.Spannable
import android.text.SpannableString
import android.text.method.LinkMovementMethod
import android.view.View
import android.widget.TextView

import com.example.yinleme.zhuanzhuandashi.R
import com.example.yinleme.zhuanzhuandashi.base.BaseActivity

import unnamed.DialogPresenter
import unnamed.ClickableTextSpan

class DialogActivity : BaseActivity<DialogPresenter>() {
    override fun createPresenter(): DialogPresenter = DialogPresenter()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The transparent window background makes only the dialog layout visible.
        window.setBackgroundDrawableResource(android.R.color.transparent)
        // The layout is taken from a different package's R class, while the view ids below come
        // from this app's R.
        setContentView(com.example.yinleme.cadzhuanhuan.R.layout.dialog_login_agree)

        // Read once and passed to the agree handler at click time.
        val qudao = intent.getStringExtra("qudao")
        val hyxy = SpannableString("《会员协议》")
        val yszc = SpannableString("《隐私政策》")
        val clickHy = object : ClickableTextSpan() {
            override fun onClick(widget: View) {
                // Opens the text viewer with the title "会员协议". The privacy span below differs only
                // in its title.
                val it = Intent(); it.putExtra("title", "会员协议"); it.setClass(this@DialogActivity, LookTextActivity::class.java); startActivity(it)
            }
        }
        val clickYs = object : ClickableTextSpan() {
            override fun onClick(widget: View) {
                val it = Intent(); it.putExtra("title", "隐私政策"); it.setClass(this@DialogActivity, LookTextActivity::class.java); startActivity(it)
            }
        }
        // Range 0 to 6 covers the whole 6-character string 《会员协议》, brackets included.
        // INCLUSIVE_EXCLUSIVE lets text typed at the start join the span.
        hyxy.setSpan(clickHy, 0, 6, Spannable.SPAN_INCLUSIVE_EXCLUSIVE)
        yszc.setSpan(clickYs, 0, 6, Spannable.SPAN_INCLUSIVE_EXCLUSIVE)
        // The appends build the sentence in order: lead text, member agreement, "和", privacy
        // policy, closing clause.
        findViewById<TextView>(R.id.dialog_login_agree_text).append("在您登录之前，请您阅读完整版的")
        findViewById<TextView>(R.id.dialog_login_agree_text).append(hyxy)
        findViewById<TextView>(R.id.dialog_login_agree_text).append("和")
        findViewById<TextView>(R.id.dialog_login_agree_text).append(yszc)
        findViewById<TextView>(R.id.dialog_login_agree_text).append("，并同意服务协议中的所有条款。")
        // Without LinkMovementMethod, the click spans would not receive touches.
        findViewById<TextView>(R.id.dialog_login_agree_text).setMovementMethod(LinkMovementMethod.getInstance())

        findViewById<TextView>(R.id.dialog_login_agree_no).setOnClickListener { onNoClicked(it) }
        findViewById<TextView>(R.id.dialog_login_agree).setOnClickListener { onAgreeClicked(qudao, it) }
    }

    // 不同意协议，关闭页面
    public fun onNoClicked(view: View) {
        // Declining only closes this page. No result is set.
        finish()
    }

    // 同意协议后按渠道处理，微信渠道发起登录
    public fun onAgreeClicked(qudao: String?, view: View) {
        // Only "wx" starts a login. Any other value, null included, leaves the page open.
        if (qudao == "qq") { }
        // The current activity is passed to sendWechatAuth, and this page stays open afterwards.
        if (qudao == "wx") { sendWechatAuth(this) }
    }
}
