/*
 * Confirmation screen shown after an account is cancelled. Opening it posts one PayResultEvent on
 * the default EventBus, and its OK button only closes the screen.
 */
package com.example.yinleme.zhuanzhuandashi.activity.ui.activity.kt

import android.os.Bundle
import android.view.View
import android.widget.TextView
import com.example.yinleme.cadzhuanhuan.R
import com.example.yinleme.zhuanzhuandashi.base.BaseActivity
import org.greenrobot.eventbus.EventBus
import unnamed.BasePresenter
import unnamed.FileFormatUtil
import unnamed.PayResultEvent

/** The account is cancelled: the "chehui" event makes MainActivity clear the login and VIP state. */
class LogOutSuccessActivity : BaseActivity<BasePresenter>() {

    override fun createPresenter(): BasePresenter = BasePresenter()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_log_out_success)
        findViewById<View>(R.id.layout_status_height).layoutParams.height = FileFormatUtil.getStatusBarHeight(this)
        // Posted in onCreate, so the event goes out each time the screen is created, before the
        // user has tapped anything.
        EventBus.getDefault().post(PayResultEvent("chehui"))
        findViewById<TextView>(R.id.activity_logout_success_ok).setOnClickListener { finish() }
    }
}
