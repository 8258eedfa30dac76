/*
 * Adapter for the list of VIP packages on OpenVipActivity. Binding a row paints its name, price,
 * period, original price, corner tag and selected or unselected style from one
 * PackageListBean.Data. It also copies the package details into App fields and the activity's
 * summary views, choosing the group by layout position. A row click makes that package the
 * purchase: it writes the id, price, name and renewal type into the activity and App, and sets
 * isIscheck on the activity's packageList. It then switches the renewal and payment views and
 * refreshes the list, so convert runs again and repaints the checked row.
 */
package com.example.yinleme.zhuanzhuandashi.activity.ui.activity.kt

import android.graphics.Color
import android.graphics.Paint
import android.graphics.Typeface
import android.text.Html
import android.view.View
import android.widget.CheckBox
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RadioButton
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.example.yinleme.cadzhuanhuan.R
import com.example.yinleme.zhuanzhuandashi.App
import com.example.yinleme.zhuanzhuandashi.R.id
import com.example.yinleme.zhuanzhuandashi.bean.PackageListBean

import java.math.BigDecimal

import kotlin.jvm.internal.Ref

import unnamed.AppStateUtils
import unnamed.ImageLoaderUtils

/**
 * openVipActivity serves three roles: it finds the summary views, it is the Context for background
 * drawables, and it holds the selection state the click writes. A click changes the checked row
 * only when the activity's packageList holds the same entries this adapter draws.
 */
internal class PackageListAdapter(
    private val openVipActivity: OpenVipActivity,
    dataList: MutableList<PackageListBean.Data>?
) : BaseQuickAdapter<PackageListBean.Data, BaseViewHolder>(R.layout.item_buy_pack_list2, dataList) {

    /**
     * Binds one package row. It also copies that row's package details into App fields and the
     * activity's summary views.
     */
    override fun convert(helper: BaseViewHolder?, item: PackageListBean.Data?) {
        // Views are looked up on every bind. When helper is null, each of them is null and every
        // later ?. call on them does nothing.
        val tag = helper?.getView<ImageView>(R.id.item_buy_pack_list2_jiaobiao)
        val bk = helper?.getView<RelativeLayout>(R.id.item_buy_pack_list2_layout)
        val title = helper?.getView<TextView>(R.id.item_buy_pack_list2_title)
        val unit = helper?.getView<TextView>(R.id.item_buy_pack_list2_youhui_unit)
        val youhui = helper?.getView<TextView>(R.id.item_buy_pack_list2_youhui)
        val time = helper?.getView<TextView>(R.id.item_buy_pack_list2_time)
        val yuanjia = helper?.getView<TextView>(R.id.item_buy_pack_list2_yuanjia)
        val sel_img = helper?.getView<ImageView>(R.id.item_buy_pack_list2_select)
        // 设置字体加粗
        title?.paint?.typeface = Typeface.DEFAULT_BOLD
        youhui?.paint?.typeface = Typeface.DEFAULT_BOLD

        title?.text = item?.name

        // The price text is shown as received. The unit view beside it only has its colour changed
        // further down.
        youhui?.text = item?.money

        // The period gets a leading slash, e.g. exptime_text "1年" shows "/1年". A null value shows
        // "/null", because Kotlin string concatenation prints null.
        time?.text = "/" + item?.exptime_text

        // Position 0 fills the cj fields and position 1 the year fields. Every other position
        // writes the week fields, so with more than three rows the last one bound overwrites the
        // week values.
        if (helper != null && helper.getLayoutPosition() === 0) {
            // A null name or limit still goes through the concatenations below, giving texts such
            // as "null份/日" or "≤nullM".
            App.cjPackageName = item?.name
            // A file_limit_num of "0" means no limit; any other value, e.g. "5", becomes "5份/日".
            if ("0" == item?.file_limit_num) {
                App.cjFileLimit = "无限制"
            } else {
                App.cjFileLimit = item?.file_limit_num + "份/日"
            }
            App.cjExpTime = item?.exptime_text
            App.cjMaxSize = item?.file_maxsize
            openVipActivity?.findViewById<TextView>(id.activity_open_vip_cjtitle)?.text = App.cjPackageName
            openVipActivity?.findViewById<TextView>(id.activity_open_vip_sup_size)?.text = "≤" + App.cjMaxSize.toString() + "M"
            openVipActivity?.findViewById<TextView>(id.activity_open_vip_cj_year)?.text = App.cjExpTime
            openVipActivity?.findViewById<TextView>(id.activity_open_vip_cj_number)?.text = App.cjFileLimit

        } else if (helper != null && helper.getLayoutPosition() === 1) {
            App.yearPackageName = item?.name
            if ("0" == item?.file_limit_num) {
                App.yearFileLimit = "无限制"
            } else {
                App.yearFileLimit = item?.file_limit_num + "份/日"
            }
            App.yearExpTime = item?.exptime_text
            App.yearMaxSize = item?.file_maxsize
            // Throws NumberFormatException unless file_maxsize is an integer string, e.g. "500".
            App.yearMaxSizeNumber = Integer.parseInt(item?.file_maxsize)
            openVipActivity?.findViewById<TextView>(id.activity_open_vip_yeartitle)?.text = App.yearPackageName
            openVipActivity?.findViewById<TextView>(id.activity_open_vip_niandu)?.text = App.yearExpTime
            openVipActivity?.findViewById<TextView>(id.activity_open_vip_year_number)?.text = App.yearFileLimit
            openVipActivity?.findViewById<TextView>(id.activity_open_vip_year_size)?.text = "≤" + App.yearMaxSize + "M"
        } else {
            // Only this branch stores the price, in weekPackageMoney, besides the package details.
            App.weekPackageMoney = item?.money
            if ("0" == item?.file_limit_num) {
                App.weekFileLimit = "无限制"
            } else {
                App.weekFileLimit = item?.file_limit_num + "份/日"
            }
            App.weekMaxSize = item?.file_maxsize
            App.weekExpTime = item?.exptime_text
            App.weekPackageName = item?.name
            openVipActivity?.findViewById<TextView>(id.activity_open_vip_week_size)?.text = "≤" + App.weekMaxSize + "M"
            openVipActivity?.findViewById<TextView>(id.activity_open_vip_cj_week)?.text = App.weekExpTime
            openVipActivity?.findViewById<TextView>(id.activity_open_vip_week_number)?.text = App.weekFileLimit
            openVipActivity?.findViewById<TextView>(id.activity_open_vip_weektitle)?.text = App.weekPackageName
        }

        // Only a recommend value of exactly "1" shows the corner tag. Any other value, including
        // null, hides it.
        if ("1" == item?.recommend) {
            tag?.visibility = View.VISIBLE

            // item is non-null here because recommend matched. "3天" is checked before "周", so a
            // text containing both gets xinren_tag.
            if (item.exptime_text.contains("3天")) {

                ImageLoaderUtils.loadImage(R.drawable.xinren_tag, tag, R.drawable.xinren_tag)
            } else if (item.exptime_text.contains("周")) {
                ImageLoaderUtils.loadImage(R.drawable.shouzhou_tag, tag, R.drawable.xinren_tag)

            } else {
                ImageLoaderUtils.loadImage(R.drawable.tag2, tag, R.drawable.tag2)

            }

        } else {
            tag?.visibility = View.GONE
        }
        // 原价字体设置
        if ("3天" == item?.exptime_text.toString()) {
            yuanjia?.text = item?.memo
        } else {
            yuanjia?.text = "原价:" + item?.market_price
            // 原价加横线
            yuanjia?.paint?.flags = Paint.STRIKE_THRU_TEXT_FLAG
        }

        // 判断条目背景是否是选中的背景
        if (item?.isIscheck!!) {
            sel_img?.visibility = View.VISIBLE
            title?.setTextColor(Color.parseColor("#683E0D"))
            unit?.setTextColor(Color.parseColor("#683E0D"))
            youhui?.setTextColor(Color.parseColor("#683E0D"))
            time?.setTextColor(Color.parseColor("#683E0D"))
            yuanjia?.setTextColor(Color.parseColor("#E0BD94"))
            bk?.background = ContextCompat.getDrawable(openVipActivity, R.drawable.bg_fefbea_ffe9d1_10)
        } else {
            sel_img?.visibility = View.GONE
            title?.setTextColor(Color.parseColor("#333333"))
            unit?.setTextColor(Color.parseColor("#333333"))
            youhui?.setTextColor(Color.parseColor("#333333"))
            // The period keeps the same brown in both states. Only the other texts change colour.
            time?.setTextColor(Color.parseColor("#683E0D"))
            yuanjia?.setTextColor(Color.parseColor("#DDDDDD"))
            bk?.background = ContextCompat.getDrawable(openVipActivity, R.drawable.bg_ddd_fff_bk_10)

        }

        // A click makes this row the single selected package and pushes its data to the activity
        // and App.
        helper?.itemView?.setOnClickListener {
            // The renew block (rv1, weixin1/alipay1) or the other block (rv, weixin/alipay) is the one on screen.
            val renew = AppStateUtils.isRenewChannel(openVipActivity)
            val weixinId = if (renew) id.activity_open_vip_weixin1 else id.activity_open_vip_weixin
            val alipayId = if (renew) id.activity_open_vip_alipay1 else id.activity_open_vip_alipay
            // 回传当前的套餐数据
            openVipActivity.selectedPackage = item
            // 设置上传套餐的ID值
            openVipActivity.packId = item!!.id
            openVipActivity.buyCountType = item.isrenew!!
            // 设置时效
            openVipActivity.exptimeText = item.exptime_text!!

            // The total shows the money string unchanged. The same string is parsed into
            // App.payMoney below.
            openVipActivity?.findViewById<TextView>(id.activity_open_vip_buy_allmoney)?.text = item.money

            // 设置用户购买的套餐名称
            App.goodsName = item.name!!
            // Throws NumberFormatException unless money is a decimal string such as "9.90".
            App.payMoney = BigDecimal(item?.money)
            // The flag is true only when the selected id equals "13".
            App.isPackage13Selected = item!!.id == "13"
            // 选中套餐的id
            App.goodsId = item.id
            // Every selection sets the quantity to 1.
            App.goodsNum = 1
            // The expiry date is wrapped in an orange font tag, so it reads "购买至" followed by
            // expdate in orange.
            openVipActivity?.findViewById<TextView>(id.activity_open_vip_buy_alltime)?.text = Html.fromHtml("购买至<font color=\"#FA991B\">" + item.expdate + "</font>")
            // Leaves exactly one entry checked: the one at this row's layout position at click
            // time.
            openVipActivity.packageList.forEachIndexed { index, item -> item.isIscheck = helper != null && index === helper.getLayoutPosition() }

            // This is a substring test, so any period containing "3天" gets the trial label on the
            // confirm button.
            if (item.exptime_text.contains("3天")) {
                openVipActivity?.findViewById<TextView>(id.activity_open_vip_ok1)?.text = "领取3天试用体验"
            } else {
                openVipActivity?.findViewById<TextView>(id.activity_open_vip_ok1)?.text = "立即购买"
            }
            // 设置续费布局的显示和隐藏
            if (item.isrenew == 1) {
                // 显示
                openVipActivity?.findViewById<LinearLayout>(id.activity_open_vip_rv_hint)?.visibility = View.VISIBLE
                // 微信按钮隐藏
                openVipActivity?.findViewById<RadioButton>(weixinId)?.visibility = View.GONE
                // 自动续费说明布局
                openVipActivity?.findViewById<TextView>(id.activity_open_vip_xufei)?.visibility = View.VISIBLE
                // 确定按钮的勾
                openVipActivity?.findViewById<CheckBox>(id.activity_open_vip_CheckBox)?.isChecked = false
                openVipActivity?.findViewById<CheckBox>(id.activity_open_vip_CheckBox)?.visibility = View.VISIBLE
                // 选中支付宝
                openVipActivity?.findViewById<RadioButton>(alipayId)?.isChecked = true
                // A memo containing "后" is shown as is, with the cancel note appended.
                if (item.memo!!.contains("后")) {
                    openVipActivity?.findViewById<TextView>(id.activity_open_vip_xufei1_money)?.text = item.memo+",可随时取消,详情可点击查看"
                } else {
                    openVipActivity?.findViewById<TextView>(id.activity_open_vip_xufei1_money)?.text = "到期自动续费,可随时取消,详情可点击查看"
                }
            } else {
                // 隐藏续费布局
                openVipActivity?.findViewById<LinearLayout>(id.activity_open_vip_rv_hint)?.visibility = View.GONE
                // 微信按钮显示
                openVipActivity?.findViewById<RadioButton>(weixinId)?.visibility = View.VISIBLE
                // 自动续费说明布局
                openVipActivity?.findViewById<TextView>(id.activity_open_vip_xufei)?.visibility = View.GONE
                // 确定按钮的勾
                openVipActivity?.findViewById<CheckBox>(id.activity_open_vip_CheckBox)?.isChecked = false
                openVipActivity?.findViewById<CheckBox>(id.activity_open_vip_CheckBox)?.visibility = View.GONE
                // 选中微信
                openVipActivity?.findViewById<RadioButton>(weixinId)?.isChecked = true
            }
            // 刷新Adapter的数据，列表正在布局时延后刷新
            val adapterRef = Ref.ObjectRef<PackageListAdapter>()
            // The adapter is held in a Ref so that the posted runnable can reach it after this
            // listener returns.
            adapterRef.element = this@PackageListAdapter
            // The list view is chosen by the same renew flag as the payment buttons, so the
            // refresh targets the list on screen.
            val rvId = if (renew) id.activity_open_vip_rv1 else id.activity_open_vip_rv
            val openvip_vip_rv = openVipActivity?.findViewById<RecyclerView>(rvId)
            // Calling notifyDataSetChanged during a layout pass throws IllegalStateException, so
            // the refresh is posted to run afterwards. The !! throws if the list view is not found.
            if (openvip_vip_rv?.isComputingLayout!!) {
                openvip_vip_rv.post(NotifyPackageAdapterRunnable(adapterRef))
            } else {
                // A direct refresh rebinds every visible row. convert then repaints the checked
                // row and rewrites the App and activity summary fields by position.
                adapterRef.element.notifyDataSetChanged()
            }
        }
    }
}
