package com.example.yinleme.zhuanzhuandashi.base

import androidx.fragment.app.Fragment
import com.example.yinleme.zhuanzhuandashi.App
import org.greenrobot.eventbus.EventBus

/**
 * Base of the main tabs. The loading dialog is the host BaseActivity's, so a tab and its activity
 * share one spinner. Tabs register with EventBus in onViewCreated; the registration ends with the view.
 */
open class BaseFragment : Fragment() {

    val mApp: App
        get() = App.getInstance()

    fun showLoadingDialog() {
        (activity as? BaseActivity<*>)?.showLoadingDialog()
    }

    fun dismissLoadingDialog() {
        (activity as? BaseActivity<*>)?.dismissLoadingDialog()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this)
        }
    }
}
