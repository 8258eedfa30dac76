/*
 * Builds the account tab from App-wide session fields and keeps it current. onViewCreated wires
 * each row's click and subscribes to EventBus, then refreshUser paints the avatar, name, VIP line
 * and cancellation row from mApp.token and App's static fields. The same refreshUser runs when the
 * tab is shown again and on each login, user-info or VIP event, so the view always reads App state
 * and holds no copy. An empty token is the one test for guest versus member.
 */
package com.example.yinleme.zhuanzhuandashi.activity.ui.fragment.kt

import android.content.Intent
import android.os.Bundle
import android.text.Html
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import com.example.yinleme.zhuanzhuandashi.App
import com.example.yinleme.zhuanzhuandashi.R
import com.example.yinleme.zhuanzhuandashi.activity.ui.activity.MainActivity
import com.example.yinleme.zhuanzhuandashi.activity.ui.activity.kt.AboutActivity
import com.example.yinleme.zhuanzhuandashi.activity.ui.activity.kt.CheHuiActivity
import com.example.yinleme.zhuanzhuandashi.activity.ui.activity.kt.CustomerServiceActivity
import com.example.yinleme.zhuanzhuandashi.activity.ui.activity.kt.LogOutActivity
import com.example.yinleme.zhuanzhuandashi.activity.ui.activity.kt.OpenVipActivity
import com.example.yinleme.zhuanzhuandashi.base.BaseFragment
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import unnamed.AppStateUtils
import unnamed.ImageLoaderUtils
import unnamed.LoginStateEvent
import unnamed.UserInfoEvent
import unnamed.VipStateEvent

/**
 * Tab 3: the account (avatar, name, VIP state from App) and the entries to login, VIP purchase,
 * customer service, about, account cancellation and withdrawing the privacy consent. The login and
 * VIP events redraw it.
 */
class MyFragment : BaseFragment() {

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        return inflater.inflate(R.layout.fragment_my, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Registering here means events arrive only after the views below exist to be redrawn.
        EventBus.getDefault().register(this)
        view.findViewById<View>(R.id.fragment_my_user_layout).setOnClickListener {
            // Only a guest is sent to login; isOneKeyLoginEnabled picks the quick login or the
            // login dialog.
            if (mApp.token.isEmpty()) {
                // The cast assumes the host is MainActivity, which provides both login flows.
                val mainActivity = activity as MainActivity
                if (AppStateUtils.isOneKeyLoginEnabled()) { mainActivity.initOneKeyLogin() } else { mainActivity.showLoginDialog() }
            }
        }
        view.findViewById<TextView>(R.id.fragment_my_open_vip).setOnClickListener {
            val intent = Intent(activity, OpenVipActivity::class.java)
            // Tags the VIP screen with this tab's label under the handleType key.
            intent.putExtra("handleType", "我的")
            startActivity(intent)
        }
        view.findViewById<TextView>(R.id.fragment_my_kefu).setOnClickListener { startActivity(Intent(activity, CustomerServiceActivity::class.java)) }
        view.findViewById<TextView>(R.id.fragment_my_about).setOnClickListener { startActivity(Intent(activity, AboutActivity::class.java)) }
        view.findViewById<TextView>(R.id.fragment_my_zhuxiao).setOnClickListener { startActivity(Intent(activity, LogOutActivity::class.java)) }
        view.findViewById<TextView>(R.id.fragment_my_chehui).setOnClickListener { startActivity(Intent(activity, CheHuiActivity::class.java)) }
        // First paint; later paints come from onHiddenChanged and the event handlers.
        refreshUser()
    }

    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        // onHiddenChanged fires on show and hide, so the tab repaints only when it becomes visible
        // again, picking up changes made while hidden.
        if (!hidden) {
            refreshUser()
        }
    }

    /** Shows the App's account fields: a guest sees the login prompt, a member the VIP expiry. */
    fun refreshUser() {
        val view = requireView()
        val loggedIn = mApp.token.isNotEmpty()
        // A guest passes an empty path with R.mipmap.logo11 as the fallback image.
        ImageLoaderUtils.loadImage(if (loggedIn) App.avatar else "", view.findViewById<ImageView>(R.id.fragment_my_avatar), R.mipmap.logo11)
        // A member without a nickname (null or empty) is shown by mobile number.
        view.findViewById<TextView>(R.id.fragment_my_name).text = if (!loggedIn) "点击登录" else if (App.nickname.isNullOrEmpty()) App.mobile else App.nickname
        // Only isVip equal to the string "1" counts as VIP; the name and expiry text are parsed as
        // HTML, so markup in them is rendered.
        view.findViewById<TextView>(R.id.fragment_my_vip).text = if (loggedIn && App.isVip == "1") Html.fromHtml(App.vipName + " " + App.vipExpireText) else "未开通会员"
        view.findViewById<TextView>(R.id.fragment_my_zhuxiao).visibility = if (loggedIn) View.VISIBLE else View.GONE
    }

    /**
     * All three subscribers run on the main thread because refreshUser touches views, and each
     * ignores its payload.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun loginStateEvent(event: LoginStateEvent) {
        refreshUser()
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun userInfoEvent(event: UserInfoEvent) {
        refreshUser()
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun vipStateEvent(event: VipStateEvent) {
        refreshUser()
    }
}
