/*
 * Lets the user bind a phone number: one button asks the API for an SMS code for the entered
 * number and starts a 60-second countdown on that button, and the other sends the number and code
 * to be bound. Both network calls run on the io scheduler and report back on the main thread,
 * where they close the loading dialog and show a toast. The countdown is an Rx interval whose
 * ticks lower countdown2 and rewrite the button text. The button only sends a request while it
 * reads 发送验证码. When the screen opens, onCreate reads the seconds left from PhoneCodeManager and,
 * if that is not zero, starts ticking again from that value.
 */
package com.example.yinleme.zhuanzhuandashi.activity.ui.activity.kt

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import com.example.yinleme.zhuanzhuandashi.App
import com.example.yinleme.zhuanzhuandashi.R
import com.example.yinleme.zhuanzhuandashi.base.BaseActivity
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.functions.Consumer
import io.reactivex.schedulers.Schedulers
import java.util.concurrent.TimeUnit
import unnamed.ApiClient
import unnamed.BindPhonePresenter
import unnamed.FileFormatUtil
import unnamed.PhoneCodeManager
import unnamed.ToastUtils

class BindPhoneActivity : BaseActivity<BindPhonePresenter>() {
    /**
     * Views by resource id, filled lazily by findView.
     */
    private val viewCache = mutableMapOf<Int, View>()
    /**
     * Subscription of the running countdown interval. It is disposed when the count reaches zero
     * or in onDestroy.
     */
    var disposable: Disposable? = null
    /**
     * Seconds left on the code button. It is set to 60 on a new request or to the manager's
     * remaining seconds in onCreate, and lowered by one on each tick.
     */
    var countdown2 = 0

    // Looks up a view once and caches it by id; missing views are not cached.
    fun <T : View?> findView(id: Int): T {
        return viewCache.getOrPut(id) {
            findViewById<T>(id) ?: return null as T
        } as T
    }

    override fun createPresenter(): BindPhonePresenter {
        return BindPhonePresenter()
    }

    fun requestSmsCode(phone: String) {
        // onErrorReturn turns any error into an empty BaseSocketBean, so a failed request also
        // arrives in doOnNext, and that bean's msg is what gets toasted.
        ApiClient.getApi().sendSmsCode(phone, "bind").subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .onErrorReturn { EmptyBeanOnErrorSms(it) }
                .doOnNext {
                    dismissLoadingDialog()
                    if (it != null) {
                        ToastUtils.show(it.msg)
                    } else {
                        ToastUtils.show("服务异常!")
                    }
                }
                .doOnError {
                    dismissLoadingDialog()
                    ToastUtils.show("服务异常!")
                }
                .subscribe()
    }

    fun bindPhone(phone: String, code: String) {
        ApiClient.getApi().bindPhone(phone, code).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .onErrorReturn { EmptyBeanOnErrorBind(it) }
                .doOnNext {
                    dismissLoadingDialog()
                    if (it != null) {
                        // Only code 1 counts as success. The number is then stored in App.mobile
                        // and handed back to the caller under the "phone" extra with RESULT_OK
                        // before the screen closes.
                        if (it.code == 1) {
                            ToastUtils.show("绑定成功!")
                            App.mobile = phone
                            val intent = Intent()
                            intent.putExtra("phone", phone)
                            setResult(Activity.RESULT_OK, intent)
                            finish()
                        } else {
                            ToastUtils.show(it.msg)
                        }
                    } else {
                        ToastUtils.show("服务异常!")
                    }
                }
                .doOnError {
                    dismissLoadingDialog()
                    ToastUtils.show("服务异常!")
                }
                .subscribe()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(com.example.yinleme.cadzhuanhuan.R.layout.activity_bind_phone)
        findView<View>(R.id.layout_status_height).layoutParams.height = FileFormatUtil.getStatusBarHeight(this)
        findView<ImageView>(R.id.activity_bind_phone_back).setOnClickListener { finish() }
        findView<TextView>(R.id.activity_bind_phone_getcode).setOnClickListener {

            // The number must be 11 digits starting with 1: 13800000000 passes, while 1380000000
            // (ten digits) and 23800000000 fail.
            if (findView<EditText>(R.id.activity_bind_phone_phone).text.toString().length == 0 || !findView<EditText>(R.id.activity_bind_phone_phone).text.toString().matches(Regex("^(1)\\d{10}$"))) {
                ToastUtils.show("请输入正确的手机号!")
                return@setOnClickListener
            }
            // While a countdown runs, the button shows the seconds left instead, so taps are
            // ignored until it reads 发送验证码 again.
            if (findView<TextView>(R.id.activity_bind_phone_getcode).getText() == ("发送验证码")) {
                showLoadingDialog()
                requestSmsCode(findView<EditText>(R.id.activity_bind_phone_phone).text.toString())
                // The countdown starts as soon as the request is sent, not when it succeeds. The
                // first interval tick comes after one second and turns 60 into 59.
                countdown2 = 60
                findView<TextView>(R.id.activity_bind_phone_getcode).text = "60秒后获取"
                PhoneCodeManager.getInstance().startCountdown()
                disposable = Observable.
                        interval(1, TimeUnit.SECONDS).observeOn(AndroidSchedulers.mainThread()).subscribe(CountdownObserver(this@BindPhoneActivity))
            }
        }
        findView<TextView>(R.id.activity_bind_phone_ok).setOnClickListener {
            if (findView<EditText>(R.id.activity_bind_phone_phone).text.toString().length == 0 || !findView<EditText>(R.id.activity_bind_phone_phone).text.toString().matches(Regex("^(1)\\d{10}$"))) {
                ToastUtils.show("请输入正确的手机号!")
                return@setOnClickListener
            }
            // Only an empty code is rejected here; whether the code is right is decided by the
            // server in bindPhone.
            if (findView<EditText>(R.id.activity_bind_phone_code).text.toString().length == 0) {
                ToastUtils.show("请输入验证码!")
                return@setOnClickListener
            }
            showLoadingDialog()
            bindPhone(findView<EditText>(R.id.activity_bind_phone_phone).text.toString(), findView<EditText>(R.id.activity_bind_phone_code).text.toString())
        }
        // Resume a countdown that is still running from an earlier request.
        countdown2 = PhoneCodeManager.getInstance().getRemainingSeconds()
        // Zero means there is no countdown to resume, so no timer is started.
        if (countdown2 != 0) {
            findView<TextView>(R.id.activity_bind_phone_getcode).text = countdown2.toString() + "秒后获取"
            disposable = Observable.
                    interval(1, TimeUnit.SECONDS).observeOn(AndroidSchedulers.mainThread()).subscribe(object : Consumer<Any> {
                        override fun accept(t: Any) {
                            countdown2--
                            if (countdown2 > 0) {
                                findView<TextView>(R.id.activity_bind_phone_getcode).text = countdown2.toString() + "秒后获取"
                            } else {
                                findView<TextView>(R.id.activity_bind_phone_getcode).text = "发送验证码"
                                disposable?.dispose()
                            }

                        }

                    })
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Only a countdown that is still running is stopped, so its ticks no longer touch this
        // activity's views after it is destroyed.
        if (disposable != null && !disposable!!.isDisposed) {
            findView<TextView>(R.id.activity_bind_phone_getcode).setText("发送验证码")
            disposable?.dispose()
            disposable = null
        }
    }
}
