/*
 * Handles each one-second tick of the code button's countdown: it lowers the activity's countdown2
 * and shows the seconds left, and at zero it restores 发送验证码 and disposes the activity's interval.
 */
package com.example.yinleme.zhuanzhuandashi.activity.ui.activity.kt

import android.widget.TextView
import com.example.yinleme.zhuanzhuandashi.R
import io.reactivex.functions.Consumer

class CountdownObserver(val activity: BindPhoneActivity) : Consumer<Any> {
    override fun accept(t: Any) {
        activity.countdown2--
        if (activity.countdown2 > 0) {
            activity.findView<TextView>(R.id.activity_bind_phone_getcode).text = activity.countdown2.toString() + "秒后获取"
        } else {
            activity.findView<TextView>(R.id.activity_bind_phone_getcode).text = "发送验证码"
            activity.disposable?.dispose()
        }
    }
}
