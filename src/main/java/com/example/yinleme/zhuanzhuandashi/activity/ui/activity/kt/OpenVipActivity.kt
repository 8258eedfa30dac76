/*
 * Sells membership packages: it loads the package list or a single per-use price from the server,
 * preselects the recommended package, takes a payment channel, places the order and hands it to
 * WeChat or Alipay. Buy buttons and the login event lead into buyPackage and onBuyPackResult,
 * which sends a WeChat PayReq or runs an Alipay PayTask on a worker thread that reports back
 * through payHandler. Selection lives in packId, payType, goodsPrice, buyCountType and
 * exptimeText; the App statics goodsId, goodsName, goodsNum and payMoney carry it into the success
 * events. Auto-renew packages on renew channels first pass through getReNewTime and a confirmation
 * dialog.
 */
package com.example.yinleme.zhuanzhuandashi.activity.ui.activity.kt

import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.app.AlertDialog
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.graphics.Typeface
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.os.Handler
import android.os.Message
import android.text.Editable
import android.text.Html
import android.text.SpannableString
import android.text.Spanned
import android.text.TextUtils
import android.text.TextWatcher
import android.text.method.LinkMovementMethod
import android.view.Gravity
import android.view.View
import android.view.WindowManager
import android.widget.CheckBox
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.alipay.sdk.app.PayTask
import com.blankj.utilcode.util.AppUtils
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.example.yinleme.cadzhuanhuan.R
import com.example.yinleme.zhuanzhuandashi.App
import com.example.yinleme.zhuanzhuandashi.R.id as RId
import com.example.yinleme.zhuanzhuandashi.base.BaseActivity
import com.example.yinleme.zhuanzhuandashi.bean.BuyPackBean
import com.example.yinleme.zhuanzhuandashi.bean.MyBean
import com.example.yinleme.zhuanzhuandashi.bean.PackageListBean
import com.example.yinleme.zhuanzhuandashi.bean.PingJiaBean
import com.example.yinleme.zhuanzhuandashi.bean.ReNewTimeBean
import com.example.yinleme.zhuanzhuandashi.bean.SinglePackageBean
import com.example.yinleme.zhuanzhuandashi.bean.WechatBackInForBean
import com.example.yinleme.zhuanzhuandashi.widget.MyRecyclerViewDivider
import com.google.gson.Gson
import com.makeramen.roundedimageview.RoundedImageView
import com.tencent.mm.opensdk.modelpay.PayReq
import com.tencent.mm.opensdk.openapi.IWXAPI
import com.umeng.analytics.MobclickAgent
import com.youth.banner.Banner
import com.youth.banner.loader.ImageLoader
import java.math.BigDecimal
import java.text.SimpleDateFormat
import java.util.Date
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import unnamed.ApiClient
import unnamed.AppLogger
import unnamed.AppStateUtils
import unnamed.ClickableTextSpan
import unnamed.DensityUtils
import unnamed.FileFormatUtil
import unnamed.ImageLoaderUtils
import unnamed.LoginStateEvent
import unnamed.PayGoodsEvent
import unnamed.PayResult
import unnamed.PayResultEvent
import unnamed.RefreshEvent
import unnamed.ToastUtils
import unnamed.VipPresenter
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * The suppression covers payHandler's cast of Message.obj to Map<String, String>, which cannot be
 * checked at runtime because of type erasure. The activity reaches its own views through
 * findCachedViewById and gets its presenter from createPresenter.
 */
@Suppress("UNCHECKED_CAST")
class OpenVipActivity : BaseActivity<VipPresenter>() {

    /**
     * BaseActivity asks for its presenter through this hook; each call builds a fresh
     * VipPresenter.
     */
    override fun createPresenter(): VipPresenter {
        return VipPresenter()
    }

    /**
     * Setup runs in a fixed order: static texts and layout tweaks, the button pulse, list managers
     * and listeners, then a first package-list load with type "0". The listeners are attached
     * before that load because onPackageListResult checks radio buttons, and the group listeners
     * are what set payType from those checks.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_open_vip)

        // App.isPackage13Selected is process-wide, so a value left by an earlier visit is cleared
        // here; it becomes true again only when a load or re-pick selects the package whose id is
        // "13".
        App.isPackage13Selected = false
        //取高度，设置状态栏高度
        findCachedViewById(RId.layout_status_height)!!.layoutParams.height = FileFormatUtil.getStatusBarHeight(this)
        // java.lang.String.valueOf turns a missing extra into the four-letter text "null", so
        // handleType is never a Kotlin null; that text is logged and sent as-is with each order in
        // buyPackage.
        handleType = java.lang.String.valueOf(intent.getStringExtra("handleType"))

        // The banner shows the three bannerList drawables and plays them automatically.
        val banner = findCachedViewById(RId.activity_open_vip_banner) as Banner
        //设置图片加载器
        banner.setImageLoader(BannerImageLoader())
        banner.setImages(bannerList)
        banner.setBannerStyle(1)
        banner.setIndicatorGravity(6)
        banner.isAutoPlay(true)
        banner.setOnBannerListener { }
        banner.start()

        AppLogger.log("OpenVipActivityhandleType:$handleType")

        // The four drawables are resolved once here so the payment RadioGroup listener can swap
        // the selected and unselected circles on each change without reloading resources.
        drawableSelectedYuan = ContextCompat.getDrawable(this, R.drawable.yuan_select_12)
        drawableUnselectedYuan = ContextCompat.getDrawable(this, R.drawable.yuan_noselect_12)
        drawableWechat = ContextCompat.getDrawable(this, R.drawable.wechat2)
        drawableAlipay = ContextCompat.getDrawable(this, R.drawable.alipay2)
        (findCachedViewById(RId.activity_open_vip_buy_allmoney) as TextView).paint.typeface = Typeface.DEFAULT_BOLD
        (findCachedViewById(RId.activity_open_vip_week_size) as TextView).text = "≤" + App.weekMaxSize + "M"
        (findCachedViewById(RId.activity_open_vip_cj_week) as TextView).text =
            App.weekExpTime
        (findCachedViewById(RId.activity_open_vip_week_number) as TextView).text = App.weekFileLimit
        (findCachedViewById(RId.activity_open_vip_weektitle) as TextView).text = App.weekPackageName
        (findCachedViewById(RId.activity_open_vip_cjtitle) as TextView).text = App.cjPackageName
        (findCachedViewById(RId.activity_open_vip_sup_size) as TextView).text = "≤" + App.cjMaxSize + "M"
        (findCachedViewById(RId.activity_open_vip_cj_year) as TextView).text =
            App.cjExpTime
        (findCachedViewById(RId.activity_open_vip_cj_number) as TextView).text = App.cjFileLimit
        (findCachedViewById(RId.activity_open_vip_yeartitle) as TextView).text = App.yearPackageName
        (findCachedViewById(RId.activity_open_vip_niandu) as TextView).text = App.yearExpTime
        (findCachedViewById(RId.activity_open_vip_year_number) as TextView).text = App.yearFileLimit
        (findCachedViewById(RId.activity_open_vip_year_size) as TextView).text = "≤" + App.yearMaxSize + "M"
        // On the old style the package RecyclerView is fixed at 123dp tall; the new style keeps
        // the height from the layout. The nullable casts let this block pass without a crash when
        // the view is absent.
        if (!AppStateUtils.isNewStyle()) {
            val layoutParams = (findCachedViewById(RId.activity_open_vip_rv) as RecyclerView?)?.layoutParams
            layoutParams?.height = DensityUtils.dp2px(123f)
            (findCachedViewById(RId.activity_open_vip_rv) as RecyclerView?)?.layoutParams = layoutParams
        }
        // The main buy button pulses: scaleX and scaleY each go from 1 to 1.1 in 500 ms and, with
        // REVERSE, back again, so one grow-and-shrink cycle lasts 1000 ms. Both animators repeat
        // and one AnimatorSet plays them together.
        val an1 = ObjectAnimator.ofFloat(findCachedViewById(RId.activity_open_vip_ok1) as TextView, "scaleX", 1f, 1.1f)
        val an2 = ObjectAnimator.ofFloat(findCachedViewById(RId.activity_open_vip_ok1) as TextView, "scaleY", 1f, 1.1f)
        an1.duration = 500
        an2.duration = 500
        an1.repeatCount = 1410065408
        an1.repeatMode = ObjectAnimator.REVERSE
        an2.repeatCount = 1410065408
        an2.repeatMode = ObjectAnimator.REVERSE
        val animatorSet: AnimatorSet = AnimatorSet()
        animatorSet.play(an1).with(an2)
        animatorSet.start()
        // The set is kept so onDestroy can cancel it; a repeating animator left running would keep
        // driving the button after the screen closes.
        buyButtonAnimator = animatorSet
        (findCachedViewById(RId.activity_open_vip_back) as ImageView).setOnClickListener {
            finish()
        }
        // Channels whose name contains "other" hide the hutong block and set the zhezhao layout to
        // 270dp.
        if (app.channel.contains("other")) {
            (findCachedViewById(RId.activity_open_vip_hutong_layout) as LinearLayout).visibility = View.GONE
            var layoutParams = (findCachedViewById(RId.activity_open_vip_zhezhao_layout) as LinearLayout).layoutParams
            layoutParams.height = DensityUtils.dp2px(270f)
            (findCachedViewById(RId.activity_open_vip_zhezhao_layout) as LinearLayout).layoutParams = layoutParams
        }
        // Simple and batch list modes hide the merge and watermark rows and show the reviews and
        // the piliang block. This block runs after the "other" check, so on a channel matching
        // both, the zhezhao height ends at 157dp rather than 270dp.
        if (AppStateUtils.isSimpleVipList(this) || AppStateUtils.isBatchVipList(this)) {
            (findCachedViewById(RId.activity_open_vip_hebing) as LinearLayout).visibility = View.GONE
            (findCachedViewById(RId.activity_open_vip_shuiyin) as LinearLayout).visibility = View.GONE
            (findCachedViewById(RId.activity_open_vip_pingjia_layout) as LinearLayout).visibility = View.VISIBLE
            var layoutParams = (findCachedViewById(RId.activity_open_vip_zhezhao_layout) as LinearLayout).layoutParams
            layoutParams.height = DensityUtils.dp2px(157f)
            (findCachedViewById(RId.activity_open_vip_zhezhao_layout) as LinearLayout).layoutParams = layoutParams
            (findCachedViewById(RId.activity_open_vip_piliang) as LinearLayout).visibility = View.VISIBLE
        }
        // Renew channels show the other1 block and the rest show other; onPackageListResult binds
        // its adapter to rv1 or rv along the same split, and the ok1 and ok click handlers differ
        // in whether they handle auto-renew.
        if (AppStateUtils.isRenewChannel(this)) {
            (findCachedViewById(RId.activity_open_vip_other1) as RelativeLayout).visibility = View.VISIBLE
            (findCachedViewById(RId.activity_open_vip_other) as RelativeLayout).visibility = View.GONE
        } else {
            (findCachedViewById(RId.activity_open_vip_other1) as RelativeLayout).visibility = View.GONE
            (findCachedViewById(RId.activity_open_vip_other) as RelativeLayout).visibility = View.VISIBLE
        }

        if (!AppStateUtils.isInitialized()) {
            AppStateUtils.init()
        }

        val gridLayoutManager = object : GridLayoutManager(this, 2) {
            override fun canScrollVertically() = false
        }
        // The review list's manager refuses vertical scrolling, so that list never scrolls on its
        // own.
        val mLinearLayoutManager = object : LinearLayoutManager(this) {
            override fun canScrollVertically() = false
        }
        (findCachedViewById(RId.activity_open_vip_pingjia_rv) as RecyclerView).layoutManager = mLinearLayoutManager
        (findCachedViewById(RId.activity_open_vip_pingjia_rv) as RecyclerView).addItemDecoration(MyRecyclerViewDivider(this, LinearLayoutManager.HORIZONTAL, DensityUtils.dp2px(1f), ContextCompat.getColor(this, R.color.theme_bg)))
        (findCachedViewById(RId.activity_open_vip_rv) as RecyclerView).layoutManager = LinearLayoutManager(this, RecyclerView.HORIZONTAL, false)
        (findCachedViewById(RId.activity_open_vip_rv) as RecyclerView).addItemDecoration(MyRecyclerViewDivider(this, LinearLayoutManager.VERTICAL,
                DensityUtils.dp2px(8f),
                ContextCompat.getColor(this,
                        R.color.white)))
        (findCachedViewById(RId.activity_open_vip_rv1) as RecyclerView).layoutManager = LinearLayoutManager(this, RecyclerView.HORIZONTAL, false)
        (findCachedViewById(RId.activity_open_vip_rv1) as RecyclerView).addItemDecoration(MyRecyclerViewDivider(this, LinearLayoutManager.VERTICAL,
                DensityUtils.dp2px(15f),
                ContextCompat.getColor(this,
                        R.color.white)))
        // The review rows are built by index from four parallel lists; nameList sets the count, so
        // tagList, contentList and imageList need at least as many entries or the indexing throws.
        // With six entries in each list, pingJiaList ends with six rows, row 0 pairing the first
        // name, tag and text with head6.
        for (index in nameList.indices) {
            val packageListBean = PingJiaBean()
            packageListBean.name = nameList[index]
            packageListBean.tag = tagList[index]
            packageListBean.content = contentList[index]
            packageListBean.url = imageList[index]
            pingJiaList.add(packageListBean)
        }
        (findCachedViewById(RId.activity_open_vip_pingjia_rv) as RecyclerView).adapter = object : BaseQuickAdapter<PingJiaBean, BaseViewHolder>(R.layout.layout_pingjia_item, pingJiaList) {
            // Each review row shows name, tag and text, and setImageResource loads url as a
            // drawable resource id.
            override fun convert(helper: BaseViewHolder, item: PingJiaBean) {
                helper.setText(R.id.layout_pingjia_name, item.name)
                helper.setText(R.id.layout_pingjia_tag, item.tag)
                helper.setText(R.id.layout_pingjia_content, item.content)
                helper.setImageResource(R.id.layout_pingjia_url, item.url)
            }
        }
        (findCachedViewById(RId.activity_open_vip_cishu_minus) as TextView).setOnClickListener {
            // The minus button keeps the count at 1 or more: an empty field becomes "1", "5"
            // becomes "4", and "1" stays and shows a toast. Every setText fires afterTextChanged,
            // which recomputes the totals, and setSelection then moves the cursor to the end of
            // the new text.
            if ((findCachedViewById(RId.activity_open_vip_cishu_number) as EditText).text.toString().isNotEmpty()) {
                if ((findCachedViewById(RId.activity_open_vip_cishu_number) as EditText).text.toString().toInt() > 1) {
                    (findCachedViewById(RId.activity_open_vip_cishu_number) as EditText).setText(((findCachedViewById(RId.activity_open_vip_cishu_number) as EditText).text.toString().toInt() - 1).toString())
                    (findCachedViewById(RId.activity_open_vip_cishu_number) as EditText).setSelection((findCachedViewById(RId.activity_open_vip_cishu_number) as EditText).text.toString().length)
                } else {
                    ToastUtils.show("最少购买一次!")
                }
            } else {
                (findCachedViewById(RId.activity_open_vip_cishu_number) as EditText).setText("1")
                (findCachedViewById(RId.activity_open_vip_cishu_number) as EditText).setSelection((findCachedViewById(RId.activity_open_vip_cishu_number) as EditText).text.toString().length)
            }

        }
        (findCachedViewById(RId.activity_open_vip_cishu_add) as TextView).setOnClickListener {
            // The plus button mirrors the minus button with a ceiling of 999: "998" becomes "999",
            // "999" stays and shows a toast, and an empty field becomes "1".
            if ((findCachedViewById(RId.activity_open_vip_cishu_number) as EditText).text.toString().isNotEmpty()) {
                if ((findCachedViewById(RId.activity_open_vip_cishu_number) as EditText).text.toString().toInt() < 999) {
                    (findCachedViewById(RId.activity_open_vip_cishu_number) as EditText).setText(((findCachedViewById(RId.activity_open_vip_cishu_number) as EditText).text.toString().toInt() + 1).toString())
                    (findCachedViewById(RId.activity_open_vip_cishu_number) as EditText).setSelection((findCachedViewById(RId.activity_open_vip_cishu_number) as EditText).text.toString().length)
                } else {
                    ToastUtils.show("一次最多购买999份!")
                }
            } else {
                (findCachedViewById(RId.activity_open_vip_cishu_number) as EditText).setText("1")
                (findCachedViewById(RId.activity_open_vip_cishu_number) as EditText).setSelection((findCachedViewById(RId.activity_open_vip_cishu_number) as EditText).text.toString().length)
            }
        }
        (findCachedViewById(RId.activity_open_vip_cishu_number) as EditText).addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
            // The totals follow the count: an empty field clears both labels; otherwise the share
            // label shows the count, and once goodsPrice is known the total is count times price
            // rounded half-up to one decimal. For a price of "0.35" and a count of "3", 1.05
            // becomes 1.1; the result also lands in App.payMoney and App.goodsNum for the payment
            // events.
            override fun afterTextChanged(s: Editable?) {
                if (!(s?.toString()?.isNotEmpty()!!)) {
                    (findCachedViewById(RId.activity_open_vip_buy_alltime) as TextView).text = ""
                    (findCachedViewById(RId.activity_open_vip_buy_allmoney) as TextView).text = ""
                } else {
                    (findCachedViewById(RId.activity_open_vip_buy_alltime) as TextView).text = Html.fromHtml("可使用共<font color=\"#FA991B\">" + s?.toString() + "份</font>")

                    // goodsPrice is filled only by onSinglePackageResult and cleared when package
                    // mode is chosen, so in package mode this multiplication is skipped.
                    if (goodsPrice.isNotEmpty()) {

                        val db1 = BigDecimal(goodsPrice)
                        val db2 = BigDecimal(s?.toString())
                        App.goodsNum = s?.toString()!!.toInt()
                        App.payMoney = db2.multiply(db1).setScale(1, BigDecimal.ROUND_HALF_UP)
                        (findCachedViewById(RId.activity_open_vip_buy_allmoney) as TextView).text = App.payMoney.toString()

                    }
                }
            }
        })
        (findCachedViewById(RId.activity_open_vip_radiogroup) as RadioGroup).setOnCheckedChangeListener { _, checkId ->
            when (checkId) {
                // Per-use mode clears packId so the buy buttons refuse to order until
                // getSinglePackage stores the server's id. It also resets the count to 1, swaps
                // the package list for the count editor and fetches the per-use price.
                R.id.activity_open_vip_radiocishu -> {
                    packId = ""
                    //按次数购买
                    App.isPackage13Selected = false

                    (findCachedViewById(RId.activity_open_vip_buy_allmoney) as TextView).text = ""
                    (findCachedViewById(RId.activity_open_vip_buy_alltime) as TextView).text = ""
                    (findCachedViewById(RId.activity_open_vip_cishu_number) as EditText).setText("1")
                    (findCachedViewById(RId.activity_open_vip_rv_layout) as LinearLayout).visibility = View.GONE
                    (findCachedViewById(RId.activity_open_vip_cishu_layout) as LinearLayout).visibility = View.VISIBLE
                    showLoadingDialog()
                    getSinglePackage()
                    val userInfo: MutableMap<String, String> = HashMap()
                    userInfo["page"] = "按次数购买"
                    // An analytics event named page_vip_number is logged with a page attribute
                    // each time this mode is chosen.
                    MobclickAgent.onEvent(this@OpenVipActivity, "page_vip_number", userInfo)
                }
                // Package mode clears the per-use price so the count watcher stops computing
                // totals, drops packId and the auto-renew state, and reloads the list with type
                // "0" so the recommended package becomes the selection again.
                R.id.activity_open_vip_radiotc -> {
                    //按套餐购买
                    App.isPackage13Selected = false
                    (findCachedViewById(RId.activity_open_vip_rv_layout) as LinearLayout).visibility = View.VISIBLE
                    (findCachedViewById(RId.activity_open_vip_cishu_layout) as LinearLayout).visibility = View.GONE
                    (findCachedViewById(RId.activity_open_vip_buy_allmoney) as TextView).text = ""
                    (findCachedViewById(RId.activity_open_vip_buy_alltime) as TextView).text = ""
                    goodsPrice = ""
                    packId = ""
                    resetStatus()
                    showLoadingDialog()
                    getPackageList("0")
                }
            }
        }
        (findCachedViewById(RId.activity_open_vip_typegroup1) as RadioGroup).setOnCheckedChangeListener { _, checkId ->
            when (checkId) {
                // This payment group, whose buttons onPackageListResult adjusts on renew channels,
                // only records the channel; unlike the other group it does not swap icons.
                R.id.activity_open_vip_weixin1 -> {
                    payType = "wechat"
                }
                R.id.activity_open_vip_alipay1 -> {
                    payType = "alipay"
                    //支付宝支付
                }
            }
        }

        (findCachedViewById(RId.activity_open_vip_typegroup) as RadioGroup).setOnCheckedChangeListener { _, checkId ->
            when (checkId) {
                // Choosing WeChat or Alipay sets payType and redraws both buttons, keeping each
                // brand icon and moving the selected circle to the chosen one.
                R.id.activity_open_vip_weixin -> {
                    payType = "wechat"
                    FileFormatUtil.setRadioDrawables(findCachedViewById(RId.activity_open_vip_weixin) as RadioButton, drawableWechat, drawableSelectedYuan)
                    FileFormatUtil.setRadioDrawables(findCachedViewById(RId.activity_open_vip_alipay) as RadioButton, drawableAlipay, drawableUnselectedYuan)
                }
                R.id.activity_open_vip_alipay -> {
                    payType = "alipay"
                    FileFormatUtil.setRadioDrawables(findCachedViewById(RId.activity_open_vip_weixin) as RadioButton, drawableWechat, drawableUnselectedYuan)
                    FileFormatUtil.setRadioDrawables(findCachedViewById(RId.activity_open_vip_alipay) as RadioButton, drawableAlipay, drawableSelectedYuan)
                    //支付宝支付
                }
            }
        }
        (findCachedViewById(RId.activity_open_vip_ok1) as TextView).setOnClickListener {
            // Without a token the user is sent to log in. The "login" LoginStateEvent then resumes this
            // purchase in mainEvent.
            if (app.token.isNotEmpty()) {
                // Checks run in order: a package must be chosen, then a payment type. In package
                // mode an auto-renew package (buyCountType 1) needs the agreement box: when
                // ticked, payment is forced to Alipay and getReNewTime leads to the subscribe
                // dialog; otherwise showRenewDialog asks first and ticks the box on confirm. Other
                // packages order one unit, and per-use mode orders the typed count.
                when {
                    packId.isEmpty() -> {
                        ToastUtils.show("请先选择购买的套餐!")
                    }
                    payType.isEmpty() -> {
                        ToastUtils.show("请选择支付方式!")
                    }
                    else -> {

                        // Package mode is recognised by the hidden count editor rather than a
                        // separate flag, so the visibility set by the mode radio group decides
                        // which branch runs.
                        if ((findCachedViewById(RId.activity_open_vip_cishu_layout) as LinearLayout).visibility == View.GONE) {
                            if (buyCountType == 1) {
                                if ((findCachedViewById(RId.activity_open_vip_CheckBox) as CheckBox).isChecked) {
                                    // Auto-renew orders go through Alipay here;
                                    // onPackageListResult also hides the WeChat option for such
                                    // packages.
                                    payType = "alipay"
                                    getReNewTime()
                                } else {
                                    showRenewDialog()
                                }
                            } else {
                                showLoadingDialog()
                                buyPackage("1")
                            }


                        } else {
                            when {
                                (findCachedViewById(RId.activity_open_vip_cishu_number) as EditText).text.toString().isEmpty() -> {
                                    ToastUtils.show("请填写购买份数!")
                                }
                                else -> {

                                    showLoadingDialog()
                                    buyPackage((findCachedViewById(RId.activity_open_vip_cishu_number) as EditText).text.toString())
                                }
                            }
                        }
                    }
                }
            } else {
                // isOneKeyLoginEnabled chooses between the one-key login flow and the login
                // dialog; this click places no order.
                if (AppStateUtils.isOneKeyLoginEnabled())
                    initOneKeyLogin()
                else
                    showLoginDialog()
            }
        }
        (findCachedViewById(RId.activity_open_vip_ok) as TextView).setOnClickListener {
            // This button runs the same checks as ok1 but has no auto-renew branch: any package is
            // ordered as one unit straight away.
            if (app.token.isNotEmpty()) {
                when {
                    packId.isEmpty() -> {
                        ToastUtils.show("请先选择购买的套餐!")
                    }
                    payType.isEmpty() -> {
                        ToastUtils.show("请选择支付方式!")
                    }
                    else -> {

                        if ((findCachedViewById(RId.activity_open_vip_cishu_layout) as LinearLayout).visibility == View.GONE) {
                            showLoadingDialog()
                            buyPackage("1")
                        } else {
                            when {
                                (findCachedViewById(RId.activity_open_vip_cishu_number) as EditText).text.toString().isNotEmpty() -> {
                                    showLoadingDialog()
                                    buyPackage((findCachedViewById(RId.activity_open_vip_cishu_number) as EditText).text.toString())
                                }
                                else -> {
                                    ToastUtils.show("请填写购买份数!")
                                }
                            }
                        }
                    }
                }
            } else {
                if (AppStateUtils.isOneKeyLoginEnabled())
                    initOneKeyLogin()
                else
                    showLoginDialog()
            }
        }
        (findCachedViewById(RId.activity_open_vip_tiaokuan) as TextView).setOnClickListener {
            // The agreement links open LookTextActivity with a title extra; both membership links
            // pass "会员协议" and both renewal links pass "续费协议".
            val intent = Intent(this, LookTextActivity::class.java)
            intent.putExtra("title", "会员协议")
            startActivity(intent)
        }
        (findCachedViewById(RId.activity_open_vip_tiaokuan1) as TextView).setOnClickListener {
            val intent = Intent(this, LookTextActivity::class.java)
            intent.putExtra("title", "会员协议")
            startActivity(intent)
        }
        (findCachedViewById(RId.activity_open_vip_xufei) as TextView).setOnClickListener {
            val intent = Intent(this, LookTextActivity::class.java)
            intent.putExtra("title", "续费协议")
            startActivity(intent)
        }
        (findCachedViewById(RId.activity_open_vip_xufei1) as TextView).setOnClickListener {
            val intent = Intent(this, LookTextActivity::class.java)
            intent.putExtra("title", "续费协议")
            startActivity(intent)
        }
        // The first load uses type "0", which picks the list's recommended package as the default
        // selection.
        showLoadingDialog()
        getPackageList("0")
    }

    /**
     * The pulse is cancelled before the base teardown, and App.payMoney goes back to 0 so the
     * static does not keep this screen's amount after it closes.
     */
    override fun onDestroy() {
        buyButtonAnimator?.cancel()
        buyButtonAnimator = null
        super.onDestroy()
        App.payMoney = BigDecimal(0)
    }

    private var drawableSelectedYuan: Drawable? = null
    private var drawableUnselectedYuan: Drawable? = null
    private var drawableWechat: Drawable? = null
    private var drawableAlipay: Drawable? = null
    private var buyButtonAnimator: AnimatorSet? = null

    /**
     * Holds the package list adapter bound by onPackageListResult; mainEvent edits packageList in
     * place and calls notifyDataSetChanged on this so the rows follow.
     */
    var adapter: BaseQuickAdapter<*, *>? = null

    //1是自动续费 0是正常购买
    var buyCountType: Int = 0
    /**
     * Both dialogs are created on first use and then reused; each show re-inflates the content, so
     * their inner views are new every time.
     */
    private var vipDialog: AlertDialog? = null
    private var reNewDialog: AlertDialog? = null
    /**
     * The recommended package from the last renew-channel load; showSubscribeDialog reads its
     * exptime_text, memo, money and name, so it must be set before that dialog opens.
     */
    var selectedPackage: PackageListBean.Data? = null
    /**
     * Views found by id, kept for the life of the activity.
     */
    private val viewCache = mutableMapOf<Int, View>()

    /**
     * Returns the cached view for an id, or looks it up once with findViewById and stores it. A
     * null result is not stored, so an id absent from the layout is looked up again on each call.
     */
    fun findCachedViewById(id: Int): View? {
        return viewCache[id] ?: findViewById<View?>(id)?.also { viewCache[id] = it }
    }


    /**
     * Set only by a type "3" list load: true when packId is still in the returned list, false
     * otherwise; false makes the renew branch show the already-bought toast and bring back the
     * WeChat option.
     */
    var isVipEnabled = true

    private var selectedPackId = ""

    private var buyNumber = ""

    private var priceText = "0"

    private var memberText = "您尚不是会员"

    /**
     * Written by the renew-channel adapter in bindChannelPackageAdapter with the expdate of rows
     * priced "19.99".
     */
    private var goodsTime = ""

    //用户选择套餐的金额
    var goodsPrice = ""

    //获取套餐列表
    var packageList = mutableListOf<PackageListBean.Data>()

    /**
     * Each recommended-selection pass appends every package of the loaded list here.
     */
    var selectedList = mutableListOf<PackageListBean.Data>()

    //购买的套餐id
    var packId = ""

    //支付方式
    var payType = "wechat"
    private var handleType = ""

    /**
     * exptime_text of the selected package; mainEvent looks for "3天" in it to decide whether the
     * renew flow first re-checks the list with type "3".
     */
    var exptimeText = ""

    /**
     * Drawable resource ids shown by the banner in this order; BannerImageLoader receives each one
     * as its path.
     */
    private var bannerList = listOf(R.drawable.activity_open_vip_banner1,R.drawable.activity_open_vip_banner2,R.drawable.activity_open_vip_banner3)
    /**
     * banner加载器
     */
    inner class BannerImageLoader : ImageLoader() {


        // path is one of the bannerList resource ids; banner_default is the placeholder handed to
        // ImageLoaderUtils.
        override fun displayImage(context: Context?, path: Any?, imageView: ImageView?) {
            ImageLoaderUtils.loadImage(path, imageView!!, R.drawable.banner_default, 7)
        }

        // Each banner page is a RoundedImageView stretched with FIT_XY and given a 7dp corner
        // radius converted to pixels.
        override fun createImageView(context: Context?): ImageView? {
            val imageView = RoundedImageView(context, null)
            imageView.scaleType = ImageView.ScaleType.FIT_XY
            imageView.setCornerRadius(DensityUtils.dp2px(7f).toFloat())
            return imageView
        }
    }

    /**
     * mainEvent calls this with the name of each package it re-selects after pruning the list.
     */
    fun onPackageChosen(name: String) {
    }

    /** Package mode starts again from the list's recommended package: the auto-renew state of the last pick is dropped. */
    private fun resetStatus() {
        buyCountType = 0
        // With exptimeText empty, mainEvent's "3天" check fails until the next list load sets it
        // again.
        exptimeText = ""
    }

    /**
     * Handles login-state events on the main thread. "exit" closes the screen. "login" repeats the
     * buy checks with the selection made before logging in, along one of three channel-dependent
     * paths.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun mainEvent(mainEvent: LoginStateEvent) {
        if (mainEvent.type == "exit") {
            finish()
        } else if (mainEvent.type == "login") {
            // Trial-filtered channels: when App.buyState is not "0" and the selected goods name
            // contains "天会员", every such package is removed from packageList and the recommended
            // one is selected again; no order is placed in this event.
            if (AppStateUtils.isFilterTrialChannel(this)) {
                if (App.buyState != "0") {
                    when {
                        packId.isEmpty() -> {
                            ToastUtils.show("请先选择购买的套餐!")
                        }
                        payType.isEmpty() -> {
                            ToastUtils.show("请选择支付方式!")
                        }
                        App.goodsName.contains("天会员") -> {
                            ToastUtils.show("你已购买过天会员请选择其它套餐!")
                            // The iterator removes rows while walking the list, which a for-each
                            // loop over packageList could not do without a
                            // ConcurrentModificationException.
                            val iterator = packageList.iterator()
                            while (iterator.hasNext()) {
                                if (iterator.next().name.contains("天会员")) {
                                    iterator.remove()
                                }
                            }
                            // If more than one remaining row has recommend "1", each overwrites
                            // the selection, so the last one wins.
                            packageList.forEachIndexed { _, data ->
                                if (data.recommend == "1") {
                                    data.ischeck = true
                                    packId = data.id
                                    (findCachedViewById(RId.activity_open_vip_buy_allmoney) as TextView).text = data.money
                                    // BigDecimal(data.money) needs money to be a plain decimal
                                    // string such as "29.9"; other text throws
                                    // NumberFormatException.
                                    App.payMoney = BigDecimal(data.money)
                                    if (data.id == "13") {
                                        App.isPackage13Selected = true
                                    }
                                    App.goodsId = data.id
                                    App.goodsName = data.name
                                    App.goodsNum = 1
                                    (findCachedViewById(RId.activity_open_vip_buy_alltime) as TextView).text = Html.fromHtml("购买至<font color=\"#FA991B\">" + data.expdate + "</font>")
                                    onPackageChosen(data.name)
                                }
                            }
                            adapter?.notifyDataSetChanged()
                        }
                        (findCachedViewById(RId.activity_open_vip_cishu_layout) as LinearLayout).visibility == View.GONE -> {
                            // Package mode orders one unit; per-use mode below needs a typed
                            // count.
                            showLoadingDialog()
                            buyPackage("1")
                        }
                        (findCachedViewById(RId.activity_open_vip_cishu_number) as EditText).text.toString().isEmpty() -> {
                            ToastUtils.show("请填写购买份数!")
                        }
                        else -> {
                            showLoadingDialog()
                            buyPackage((findCachedViewById(RId.activity_open_vip_cishu_number) as EditText).text.toString())
                        }
                    }
                } else {
                    // When buyState is "0" the same checks run without pruning the "天会员" packages.
                    when {
                        packId.isEmpty() -> {
                            ToastUtils.show("请先选择购买的套餐!")
                        }
                        payType.isEmpty() -> {
                            ToastUtils.show("请选择支付方式!")
                        }
                        (findCachedViewById(RId.activity_open_vip_cishu_layout) as LinearLayout).visibility == View.GONE -> {
                            showLoadingDialog()
                            buyPackage("1")
                        }
                        (findCachedViewById(RId.activity_open_vip_cishu_number) as EditText).text.toString().isEmpty() -> {
                            ToastUtils.show("请填写购买份数!")
                        }
                        else -> {
                            showLoadingDialog()
                            buyPackage((findCachedViewById(RId.activity_open_vip_cishu_number) as EditText).text.toString())
                        }
                    }
                }
            } else {
                // Other channels: in package mode, renew channels route auto-renew packages
                // through a fresh list check, while non-renew channels order one unit at once.
                when {
                    packId.isEmpty() -> {
                        ToastUtils.show("请先选择购买的套餐!")
                    }
                    payType.isEmpty() -> {
                        ToastUtils.show("请选择支付方式!")
                    }
                    (findCachedViewById(RId.activity_open_vip_cishu_layout) as LinearLayout).visibility == View.GONE -> {
                        if (AppStateUtils.isRenewChannel(this)) {
                            if (buyCountType == 1) {
                                // A selection whose exptimeText contains "3天" is first re-checked
                                // with a type "3" load; onPackageListResult calls getMyInfo when
                                // packId is still listed, and getMyInfo continues to the renew
                                // flow.
                                if (exptimeText.contains("3天")) {
                                    getPackageList("3")
                                } else {
                                    // Other auto-renew packages refresh the list with type "1",
                                    // which keeps packId checked, and at the same time continue
                                    // the renew flow: a ticked box goes to getReNewTime, otherwise
                                    // the renew dialog opens.
                                    payType = "alipay"
                                    getPackageList("1")
                                    if ((findCachedViewById(RId.activity_open_vip_CheckBox) as CheckBox).isChecked) {
                                        payType = "alipay"
                                        getReNewTime()
                                    } else {
                                        showRenewDialog()
                                    }
                                }
                            } else {
                                // Non-renew packages refresh the list and order one unit; the two
                                // requests run independently of each other.
                                getPackageList("1")
                                buyPackage("1")
                            }
                        } else {
                            showLoadingDialog()
                            buyPackage("1")
                        }
                    }
                    (findCachedViewById(RId.activity_open_vip_cishu_number) as EditText).text.toString().isEmpty() -> {
                        ToastUtils.show("请填写购买份数!")
                    }
                    else -> {
                        showLoadingDialog()
                        buyPackage((findCachedViewById(RId.activity_open_vip_cishu_number) as EditText).text.toString())
                    }
                }
            }
        }
    }


    /**
     * Orders packId for num units. packNameId is empty when the app runs under the package name
     * "com.example.yinleme.zhuanzhuandashi" and is the app's own package name otherwise. The
     * request also carries payType, channel, device brand, token and handleType, and its result is
     * handled on the main thread by onBuyPackResult.
     */
    fun buyPackage(num: String) {
        AppUtils.getAppPackageName()
        var packNameId = if (AppUtils.getAppPackageName() == "com.example.yinleme.zhuanzhuandashi") {
            ""
        } else {
            AppUtils.getAppPackageName()
        }
        // The log line records each order parameter before the request goes out.
        AppLogger.log("packId:$packId----num:$num----paytype:$payType----app.channel:${app.channel}----packNameId:$packNameId----FileFormatUtil.getDeviceBrand():${FileFormatUtil.getDeviceBrand()}----handleType:$handleType")
        ApiClient.getApi().buyPackage(packId, num, payType, app.channel, packNameId, FileFormatUtil.getDeviceBrand(), app.token, handleType).
        subscribeOn(Schedulers.io()).
        observeOn(AndroidSchedulers.mainThread()).
        doOnNext { buyPackBean ->
            onBuyPackResult(buyPackBean)
        }.doOnError {
            // onErrorReturn sits after doOnNext, so a failed request only runs this doOnError,
            // closing the loading dialog and showing a toast; the substitute BuyPackBean never
            // reaches onBuyPackResult and just stops the error at subscribe(), which has no error
            // handler.
            dismissLoadingDialog()
            ToastUtils.show("服务异常!")
        }.onErrorReturn { BuyPackBean() }.subscribe()
    }

    /**
     * Code 1 with data starts payment; code 1 without data shows a failure toast, and any other
     * code shows the server's msg. WeChat needs the app installed and a version that supports pay,
     * after which the data string is parsed into the PayReq fields and sent through app.wxApi. Any
     * other payType passes the data string to aliPay as the order info.
     */
    private fun onBuyPackResult(buyPackBean: BuyPackBean?) {
        dismissLoadingDialog()
        AppLogger.log("buyPackBean:" + Gson().toJson(buyPackBean))
        if (buyPackBean != null) {
            if (buyPackBean.code == 1) {
                if (buyPackBean.data != null) {
                    when {
                        payType == "wechat" -> {
                            when {
                                FileFormatUtil.isWechatInstalled() -> {
                                    when {
                                        FileFormatUtil.isWechatPaySupported() -> {
                                            // data.toString() must be JSON that Gson can map onto
                                            // WechatBackInForBean; its appid, partnerid, prepayid,
                                            // package value, noncestr, timestamp and sign are
                                            // copied into the matching PayReq fields.
                                            val wechatBackInForBean = Gson().fromJson(buyPackBean.data.toString(), WechatBackInForBean::class.java)
                                            val api: IWXAPI = app.wxApi
                                            val req = PayReq()
                                            req.appId = (wechatBackInForBean.appid)
                                            req.partnerId = wechatBackInForBean.partnerid
                                            req.prepayId = wechatBackInForBean.prepayid
                                            req.packageValue = wechatBackInForBean.getmPackage()
                                            req.nonceStr = wechatBackInForBean.noncestr
                                            req.timeStamp = wechatBackInForBean.timestamp
                                            req.sign = wechatBackInForBean.sign
                                            // Nothing here waits for WeChat's answer; sendReq only
                                            // launches the payment in WeChat.
                                            api.sendReq(req)
                                        }
                                        else -> {
                                            ToastUtils.show("当前微信版本不支持支付功能,请升级!")
                                        }
                                    }
                                }
                                else -> {
                                    ToastUtils.show("该设备没有安装微信!")
                                }
                            }
                        }
                        else -> {
                            aliPay(buyPackBean.data.toString())
                        }
                    }
                } else {
                    ToastUtils.show("获取支付信息失败!")
                }
            } else {
                ToastUtils.show(buyPackBean.msg)
            }
        } else {
            ToastUtils.show("服务异常!")
        }

    }

    /**
     * PayTask.payV2 blocks until the user finishes in Alipay, so it runs on a new thread; the
     * result map goes to payHandler as a Message with what set to 1.
     */
    fun aliPay(orderInfo: String) {
        val runnable = Runnable {
            // 构造PayTask 对象
            val alipay = PayTask(this@OpenVipActivity)
            // 调用支付接口，获取支付结果
            val result = alipay.payV2(orderInfo, true)
            val msg = Message()
            msg.what = 1
            msg.obj = result
            payHandler.sendMessage(msg)
        }
        val thread = Thread(runnable)
        thread.start()
    }

    /**
     * Handler() binds to the Looper of the thread that builds the activity, the main thread, so
     * handleMessage runs there and can touch views and post events.
     */
    val payHandler = object : Handler() {
        override fun handleMessage(msg: Message) {
            val map = msg.obj as Map<String, String>
            val payResult = PayResult(map)
            val resultInfo = payResult.result
            val resultStatus: String = payResult.resultStatus
            // 判断resultStatus 为9000则代表支付成功
            if (TextUtils.equals(resultStatus, "9000")) {
                ToastUtils.show("支付成功")
                // On success App.isVip becomes "1", three events report the payment using the App
                // goods statics set when the package or count was chosen, and the screen closes.
                // Any other status only shows the SDK's memo text.
                App.isVip = "1"
                EventBus.getDefault().post(PayResultEvent("updata", App.payMoney.toString(), "alibaba", App.goodsId, App.goodsName, App.goodsNum))
                EventBus.getDefault().post(RefreshEvent("pay"))
                EventBus.getDefault().post(PayGoodsEvent("pay", App.goodsName))
                finish()
            } else {
                ToastUtils.show(payResult.memo)
            }
        }
    }

    /**
     * Builds the auto-renew notice as a bottom sheet. show() comes first because the AlertDialog
     * installs its own layout when shown; setContentView on the window afterwards replaces it with
     * dialog_xufei.
     */
    fun showRenewDialog() {
        if (reNewDialog == null)
            reNewDialog = AlertDialog.Builder(this).create()
        reNewDialog!!.show()
        reNewDialog!!.setCanceledOnTouchOutside(true)
        reNewDialog!!.setCancelable(true)
        val window = reNewDialog!!.window!!
        window.setContentView(R.layout.dialog_xufei)
        // Bottom gravity, full width, zero padding and a transparent background make the sheet
        // span the screen edge to edge; dimAmount 0.2 darkens what lies behind only lightly.
        window.setGravity(Gravity.BOTTOM)
        window.decorView.setPadding(0, 0, 0, 0)
        val lp = window.attributes
        window.setWindowAnimations(R.style.dialogWindowAnim)
        // 设置显示动画
        lp.dimAmount = 0.2f
        lp.width = WindowManager.LayoutParams.MATCH_PARENT
        // 设置宽度
        lp.horizontalMargin = 0F
        window.attributes = lp
        window.setBackgroundDrawableResource(R.color.transparency)
        // Clearing FLAG_NOT_FOCUSABLE and FLAG_ALT_FOCUSABLE_IM lets the dialog window take focus
        // and input.
        window.clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE or WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM)
        val tv_ok: TextView = window.findViewById(R.id.dialog_xuefei_ok)
        val tv_xufei: TextView = window.findViewById(R.id.dialog_xufei_xufei)
        val iv_close: ImageView = window.findViewById(R.id.dialog_xuefei_close)
        tv_xufei.setTextColor(Color.parseColor("#1D2129"))
        val spannedString1: SpannableString = SpannableString("《自动续费服务协议》")
        val spannedString2: SpannableString = SpannableString("《会员协议》")
        val clickableSpan1 = object : ClickableTextSpan() {
            override fun onClick(p0: View) {

                val intent = Intent(this@OpenVipActivity, LookTextActivity::class.java)
                intent.putExtra("title", "续费协议")
                startActivity(intent)
            }
        }
        val clickableSpan2 = object : ClickableTextSpan() {
            override fun onClick(p0: View) {
                val intent = Intent(this@OpenVipActivity, LookTextActivity::class.java)
                intent.putExtra("title", "会员协议")
                startActivity(intent)
            }
        }
        // Each span covers its whole title: 《自动续费服务协议》 is 10 characters, so 0 to 10, and 《会员协议》 is
        // 6, so 0 to 6. Because setContentView re-inflated the layout, the appends start from the
        // layout's own text rather than piling up on earlier shows.
        spannedString1.setSpan(clickableSpan1, 0, 10, Spanned.SPAN_INCLUSIVE_EXCLUSIVE)
        spannedString2.setSpan(clickableSpan2, 0, 6, Spanned.SPAN_INCLUSIVE_EXCLUSIVE)
        tv_xufei.append(spannedString1)
        tv_xufei.append("和")
        tv_xufei.append(spannedString2)
        // LinkMovementMethod is what routes taps on the text to the ClickableTextSpan handlers.
        tv_xufei.movementMethod = LinkMovementMethod.getInstance()
        // Confirming ticks the screen's agreement box, so the next ok1 tap skips this dialog,
        // forces Alipay and asks for the renewal dates.
        tv_ok.setOnClickListener {
            payType = "alipay"
            (findCachedViewById(RId.activity_open_vip_CheckBox) as CheckBox).isChecked = true
            getReNewTime()
            reNewDialog!!.dismiss()
        }
        iv_close.setOnClickListener {
            reNewDialog!!.dismiss()
        }
    }

    /**
     * Shows the subscription summary before an auto-renew order. data must hold at least two
     * entries, since data[0] and data[1] fill the second and third dates; the first date is today.
     * Confirming orders one unit of packId.
     */
    fun showSubscribeDialog(data: List<String>) {
        if (vipDialog == null)
            vipDialog = AlertDialog.Builder(this).create()
        vipDialog!!.show()
        vipDialog!!.setCanceledOnTouchOutside(true)
        vipDialog!!.setCancelable(true)
        val window = vipDialog!!.window!!
        window.setContentView(R.layout.dialog_dingyue)
        window.setGravity(Gravity.BOTTOM)
        window.decorView.setPadding(0, 0, 0, 0)
        window.setWindowAnimations(R.style.dialogWindowAnim)
        val lp = window.attributes
        lp.dimAmount = 0.2f
        lp.width = WindowManager.LayoutParams.MATCH_PARENT
        lp.horizontalMargin = 0F
        window.attributes = lp
        window.setBackgroundDrawableResource(R.color.transparency)
        window.clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE or WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM)
        val tv_ok: TextView = window.findViewById(R.id.dialog_dingyue_ok)
        val iv_close: ImageView = window.findViewById(R.id.dialog_dingyue_close)
        val tv_time1: TextView = window.findViewById(R.id.dialog_dingyue_time1)
        val tv_time2: TextView = window.findViewById(R.id.dialog_dingyue_time2)
        val tv_time3: TextView = window.findViewById(R.id.dialog_dingyue_time3)
        val tv_price3: TextView = window.findViewById(R.id.dialog_dingyue_price3)
        val tv_price1: TextView = window.findViewById(R.id.dialog_dingyue_price1)
        // SimpleDateFormat formats today's date with the device's default locale and time zone.
        val dateFormat = SimpleDateFormat("yyyy-MM-dd")
        val curDate = Date(System.currentTimeMillis())
        tv_time1.text = dateFormat.format(curDate)
        tv_time2.text = data[0]
        tv_time3.text = data[1]
        // selectedPackage must be non-null here. For a "3天" package the memo and a fixed trial
        // line are shown; otherwise money "30" with exptime_text "月" gives "续费价格为30元/月".
        if (selectedPackage?.exptime_text!!.contains("3天")) {
            tv_price3.text = selectedPackage?.memo
            tv_price1.text = "1元畅享3天会员"
        } else {
            tv_price3.text = "续费价格为" + selectedPackage?.money + "元/" + selectedPackage?.exptime_text
            tv_price1.text = selectedPackage?.name + ":" + selectedPackage?.money + "元/" + selectedPackage?.exptime_text
        }
        tv_ok.setOnClickListener {
            showLoadingDialog()
            buyPackage("1")
            vipDialog?.dismiss()
        }
        iv_close.setOnClickListener {
            vipDialog?.dismiss()
        }
    }

    /**
     * Fetches the per-use price for the current token with the same packNameId rule as buyPackage.
     * onErrorReturn comes before doOnNext, so a failed request reaches onSinglePackageResult as an
     * empty SinglePackageBean and the doOnError below does not see it.
     */
    fun getSinglePackage() {
        val appPackageName = AppUtils.getAppPackageName()
        var packNameId = if (appPackageName == "com.example.yinleme.zhuanzhuandashi") {
            ""
        } else {
            AppUtils.getAppPackageName()
        }
        ApiClient.getApi().requestSinglePackage(app.token, packNameId).
        subscribeOn(Schedulers.io()).
        observeOn(AndroidSchedulers.mainThread()).
        onErrorReturn { SinglePackageBean() }.doOnNext {
            onSinglePackageResult(it)
        }.
        doOnError {
            dismissLoadingDialog()
            ToastUtils.show("服务异常!")
        }.subscribe()
    }

    /**
     * Stores the per-use price and id: goodsPrice feeds the count watcher, packId unlocks the buy
     * buttons, and the total shows the price for one unit because the mode switch reset the count
     * to "1" before requesting. Code 1 without data shows a no-package toast.
     */
    private fun onSinglePackageResult(signBean: SinglePackageBean?) {
        dismissLoadingDialog()
        if (signBean != null) {
            if (signBean.code == 1) {
                if (signBean.data != null) {
                    goodsPrice = signBean.data.price
                    (findCachedViewById(RId.activity_open_vip_buy_allmoney) as TextView).text = goodsPrice
                    App.payMoney = BigDecimal(goodsPrice)
                    App.goodsId = signBean.data.id
                    App.goodsName = signBean.data.name
                    App.goodsNum = 1

                    packId = signBean.data.id
                } else {
                    ToastUtils.show("没有获取到套餐信息!")
                }
            } else {
                ToastUtils.show(signBean.msg)
            }
        } else {
            ToastUtils.show("服务异常!")
        }
    }

    /**
     * Asks for the renewal dates of packId; as in getSinglePackage, a failed request reaches the
     * result handler as an empty bean.
     */
    fun getReNewTime() {
        ApiClient.getApi().getRenewTime(packId).
        subscribeOn(Schedulers.io()).
        observeOn(AndroidSchedulers.mainThread()).
        onErrorReturn { ReNewTimeBean() }.doOnNext {
            onReNewTimeResult(it)
        }.doOnError {
            dismissLoadingDialog()
            ToastUtils.show("获取数据失败!")
        }.subscribe()
    }

    /**
     * A code of 401 gets no toast here; any other failure code shows the server's msg.
     */
    private fun onReNewTimeResult(reNewTimeBean: ReNewTimeBean?) {
        if (reNewTimeBean != null) {
            if (reNewTimeBean.code == 1) {
                if (reNewTimeBean.data != null) {
                    showSubscribeDialog(reNewTimeBean.data)
                } else {
                    ToastUtils.show("获取数据失败!")
                }
            } else {
                if (reNewTimeBean.code != 401)
                    ToastUtils.show(reNewTimeBean.msg)
            }
        } else {
            ToastUtils.show("获取数据失败!")
        }
    }


    /**
     * Loads the user's info; in onMyBeanResult a successful answer only serves as the go-ahead for
     * the auto-renew flow.
     */
    fun getMyInfo() {
        ApiClient.getApi().getUserInfo(app.token).
        subscribeOn(Schedulers.io()).
        observeOn(AndroidSchedulers.mainThread()).
        onErrorReturn { MyBean() }.doOnNext {
            onMyBeanResult(it)
        }.
        doOnError {
            dismissLoadingDialog()
            ToastUtils.show("获取我的信息失败!")
        }.subscribe()
    }

    /**
     * With data present it refreshes the list with type "1", closes the loading dialog, forces
     * Alipay and continues like the ok1 button: a ticked agreement box goes to getReNewTime,
     * otherwise the renew dialog opens. Code 401 is silent.
     */
    private fun onMyBeanResult(myBean: MyBean?) {
        if (myBean != null) {
            if (myBean.code == 1) {
                if (myBean.data != null) {
                    getPackageList("1")
                    dismissLoadingDialog()
                    payType = "alipay"
                    if ((findCachedViewById(RId.activity_open_vip_CheckBox) as CheckBox).isChecked) {
                        payType = "alipay"
                        getReNewTime()
                    } else {
                        showRenewDialog()
                    }
                } else {
                    ToastUtils.show("获取我的信息失败!")
                }
            } else if (myBean.code != 401) {
                ToastUtils.show(myBean.msg)
            }
        } else {
            ToastUtils.show("获取我的信息失败!")
        }
    }

    /**
     * Requests the package list; the request does not depend on type, which only tells
     * onPackageListResult what to do: "0" selects the recommended package, "1" keeps packId
     * checked and refreshes exptimeText, and "3" checks that packId is still offered.
     */
    fun getPackageList(type: String) {
        val appPackageName = AppUtils.getAppPackageName()
        val packNameId = if (appPackageName == "com.example.yinleme.zhuanzhuandashi") {
            ""
        } else {
            AppUtils.getAppPackageName()
        }
        AppLogger.log("app.channel:" + app.channel)
        ApiClient.getApi().getPackageList(app.token, app.channel, packNameId, "1").
        subscribeOn(Schedulers.io()).
        observeOn(AndroidSchedulers.mainThread()).
        doOnNext {
            onPackageListResult(it, type)
        }.
        doOnError {
            dismissLoadingDialog()
            ToastUtils.show("服务异常!")
        }.onErrorReturn { PackageListBean() }.subscribe()
    }

    /**
     * Replaces or refills packageList, applies the selection rule for type, then binds a new
     * adapter. An empty data list, a non-1 code or a null bean each show a toast and leave the old
     * list and adapter in place.
     */
    private fun onPackageListResult(packageListBean: PackageListBean?, type: String) {
        dismissLoadingDialog()
        if (packageListBean != null) {
            if (packageListBean.code == 1) {
                if (packageListBean.data != null && packageListBean.data.size > 0) {
                    when {
                        // For trial-filtered channels with a logged-in user whose buyState is not
                        // "0", packages whose name contains "天会员" are dropped. This branch refills
                        // the existing packageList. The else branch replaces the list reference
                        // with the response's own list.
                        AppStateUtils.isFilterTrialChannel(this) && app.token.isNotEmpty() && App.buyState != "0" -> {
                            packageList.clear()
                            packageListBean.data.forEachIndexed { _, data ->
                                if (!data.name.contains("天会员")) {
                                    packageList.add(data)
                                }
                            }
                        }
                        else -> {
                            // The response's own list object is adopted, so the adapter built
                            // below shows and edits that same list.
                            packageList = packageListBean.data
                        }
                    }

                    when {
                        AppStateUtils.isRenewChannel(this) -> {
                            if (type == "3") {
                                // Walks the list until packId is found. The return leaves
                                // onPackageListResult itself, since forEachIndexed is inline, so a
                                // match calls getMyInfo and skips the rest, including the adapter
                                // rebind. With ids "5", "7", "9" and packId "7" the flag goes
                                // false then true and stops; with packId "8" it ends false and the
                                // recommended package is selected below.
                                packageList.forEachIndexed { _, data ->
                                    if (data.id == packId) {
                                        isVipEnabled = true
                                        getMyInfo()
                                        return

                                    } else {
                                        isVipEnabled = false
                                    }
                                }
                            }


                            // Type "1" marks the row matching packId as checked and copies its
                            // exptime_text; the rest of the selection stays as it was.
                            if (type == "1") {
                                packageList.forEachIndexed { _, data ->
                                    if (packId == data.id) {
                                        AppLogger.log("进来了44444444444")
                                        data.ischeck = true
                                        packId = data.id
                                        exptimeText = data.exptime_text
                                    }
                                }
                            } else {
                                // Any other type, including a type "3" load that found no match,
                                // selects the recommended row: its money is shown and stored in
                                // App.payMoney, the App goods statics are set, and buyCountType
                                // and exptimeText follow the row's isrenew and exptime_text.
                                packageList.forEachIndexed { index, data ->
                                    selectedList.add(data)
                                    if (data.recommend == "1") {
                                        data.ischeck = true
                                        packId = data.id
                                        (findCachedViewById(RId.activity_open_vip_buy_allmoney) as TextView).text = data.money
                                        App.payMoney = BigDecimal(data.money)

                                            if (data.id == "13") {
                                                App.isPackage13Selected = true
                                            }

                                        App.goodsId = data.id
                                        App.goodsName = data.name
                                        App.goodsNum = 1


                                        buyCountType = data.isrenew
                                        exptimeText = data.exptime_text
                                        // A "3天" package turns the main button into the trial
                                        // label; other packages get the plain purchase label.
                                        if (data.exptime_text.contains("3天")) {
                                            (findCachedViewById(RId.activity_open_vip_ok1) as TextView).text = "领取3天试用体验"
                                        } else {
                                            (findCachedViewById(RId.activity_open_vip_ok1) as TextView).text = "立即购买"
                                        }

                                        // For an auto-renew row the WeChat option is hidden and
                                        // Alipay is checked, which fires the group listener and
                                        // sets payType to "alipay"; the agreement box is shown
                                        // unticked. The renewal line uses the memo when it
                                        // contains "后" and a default sentence otherwise.
                                        if (data.isrenew == 1) {
                                            (findCachedViewById(RId.activity_open_vip_rv_hint) as LinearLayout).visibility = View.VISIBLE

                                            (findCachedViewById(RId.activity_open_vip_weixin1) as RadioButton).visibility = View.GONE
                                            (findCachedViewById(RId.activity_open_vip_alipay1) as RadioButton).isChecked = true
                                            (findCachedViewById(RId.activity_open_vip_rv_hint) as LinearLayout).visibility = View.VISIBLE
                                            (findCachedViewById(RId.activity_open_vip_xufei) as TextView).visibility = View.VISIBLE
                                            (findCachedViewById(RId.activity_open_vip_CheckBox) as CheckBox).isChecked = false
                                            (findCachedViewById(RId.activity_open_vip_CheckBox) as CheckBox).visibility = View.VISIBLE
                                            if (data.memo!!.contains("后")) {
                                                (findCachedViewById(RId.activity_open_vip_xufei1_money) as TextView).text = data.memo?.plus(",可随时取消,详情可点击查看")
                                            } else {
                                                (findCachedViewById(RId.activity_open_vip_xufei1_money) as TextView).text = "到期自动续费,可随时取消,详情可点击查看"
                                            }
                                        } else {
                                            (findCachedViewById(RId.activity_open_vip_rv_hint) as LinearLayout).visibility = View.GONE
                                            (findCachedViewById(RId.activity_open_vip_CheckBox) as CheckBox).visibility = View.GONE
                                        }
                                        (findCachedViewById(RId.activity_open_vip_buy_alltime) as TextView).text = Html.fromHtml("购买至<font color=\"#FA991B\">" + data.expdate + "</font>")
                                        // This is the only place selectedPackage is set, so
                                        // showSubscribeDialog depends on a renew-channel load
                                        // having selected a recommended row.
                                        selectedPackage = data
                                    }
                                }
                            }
                            // After a failed type "3" check the button returns to the plain
                            // purchase label, the user is told the package was already bought, and
                            // WeChat is shown and checked again.
                            if (!isVipEnabled) {
                                (findCachedViewById(RId.activity_open_vip_ok1) as TextView).text = "立即购买"
                                ToastUtils.show("已经购买过该套餐，无法重复购买。")
                                (findCachedViewById(RId.activity_open_vip_weixin1) as RadioButton).visibility = View.VISIBLE
                                (findCachedViewById(RId.activity_open_vip_weixin1) as RadioButton).isChecked = true
                            }

                        }
                        else -> {
                            // Other channels select the recommended row the same way, without the
                            // button label or agreement box; for auto-renew rows the WeChat button
                            // is hidden and checking Alipay makes the payment group listener set
                            // payType and swap the icons.
                            packageList.forEachIndexed { index, data ->
                                selectedList.add(data)
                                if (data.recommend == "1") {
                                    data.ischeck = true
                                    packId = data.id
                                    (findCachedViewById(RId.activity_open_vip_buy_allmoney) as TextView).text = data.money
                                    App.payMoney = BigDecimal(data.money)

                                        if (data.id == "13") {
                                            App.isPackage13Selected = true
                                        }

                                    App.goodsId = data.id
                                    App.goodsName = data.name
                                    App.goodsNum = 1
                                    buyCountType = data.isrenew
                                    exptimeText = data.exptime_text
                                    if (data.isrenew == 1) {
                                        (findCachedViewById(RId.activity_open_vip_rv_hint) as LinearLayout).visibility = View.VISIBLE
                                        (findCachedViewById(RId.activity_open_vip_weixin) as RadioButton).visibility = View.GONE
                                        (findCachedViewById(RId.activity_open_vip_alipay) as RadioButton).isChecked = true
                                    } else {
                                        (findCachedViewById(RId.activity_open_vip_rv_hint) as LinearLayout).visibility = View.GONE
                                    }
                                    (findCachedViewById(RId.activity_open_vip_buy_alltime) as TextView).text = Html.fromHtml("购买至<font color=\"#FA991B\">" + data.expdate + "</font>")
                                }
                            }
                        }
                    }
                    // PackageListAdapter binds every package row and handles the pick of another package.
                    adapter = PackageListAdapter(this, packageList)
                    (findCachedViewById(if (AppStateUtils.isRenewChannel(this)) RId.activity_open_vip_rv1 else RId.activity_open_vip_rv) as RecyclerView).adapter = adapter
                } else {
                    ToastUtils.show("没有获取到套餐信息!")
                }
            } else {
                ToastUtils.show(packageListBean.msg)
            }
        } else {
            ToastUtils.show("服务异常!")
        }
    }

    /**
     * The package rows by channel: renew channels bind item_open_vip to activity_open_vip_rv1, the
     * others item_activity_open_vip_new (new style) or item_activity_open_vip to activity_open_vip_rv.
     * The screen binds PackageListAdapter instead (onPackageListResult).
     */
    private fun bindChannelPackageAdapter() {
        when {
            AppStateUtils.isRenewChannel(this) -> {
                adapter = object : BaseQuickAdapter<PackageListBean.Data, BaseViewHolder>(R.layout.item_open_vip, packageList) {

                    override fun convert(helper: BaseViewHolder, item: PackageListBean.Data) {
                        // Rows are styled by the literal price text: "0.00" shows "免费" and then
                        // varies by package id, "19.99" shows the expiry date and stores it in
                        // goodsTime, and any other price shows "￥" plus the price with a second
                        // figure below.
                        when (item.price) {
                            "0.00" -> {

                                helper.getView<TextView>(R.id.item_open_vip_allmoney1).paint.isStrikeThruText = false
                                helper.setText(R.id.item_open_vip_allmoney1, "免费")
                                when (item.id) {
                                    "14" -> {
                                        helper.setText(R.id.item_open_vip_cishu, "次共使用")
                                        helper.getView<TextView>(R.id.item_open_vip_cishu).visibility = View.VISIBLE
                                        helper.getView<TextView>(R.id.item_open_vip_daishiyong).visibility = View.GONE
                                        helper.getView<TextView>(R.id.item_open_vip_riarrowicon).visibility = View.GONE
                                        if ((item.isDescStrikethrough) == 1) {
                                            helper.getView<TextView>(R.id.item_open_vip_dayallmoney1).paint.isStrikeThruText = true
                                            helper.setText(R.id.item_open_vip_dayallmoney1, item.desc)
                                        }
                                    }
                                    "16"-> {
                                        helper.getView<TextView>(R.id.item_open_vip_cishu).visibility = View.GONE
                                        helper.getView<TextView>(R.id.item_open_vip_daishiyong).visibility = View.GONE
                                        helper.getView<TextView>(R.id.item_open_vip_riarrowicon).visibility = View.GONE
                                    }
                                    else -> {
                                        helper.getView<TextView>(R.id.item_open_vip_dayallmoney1).visibility = View.GONE
                                        helper.getView<TextView>(R.id.item_open_vip_cishu).visibility = View.GONE
                                        helper.getView<TextView>(R.id.item_open_vip_daishiyong).visibility = View.VISIBLE
                                        helper.getView<TextView>(R.id.item_open_vip_riarrowicon).visibility = View.VISIBLE
                                    }
                                }
                            }
                            "19.99" -> {
                                helper.getView<TextView>(R.id.item_open_vip_dayallmoney1).paint.isStrikeThruText = false
                                // goodsTime keeps the expdate of the last "19.99" row bound, since
                                // each binding overwrites it; an empty expdate leaves both the
                                // field and the text unchanged.
                                if (item.expdate.isNotEmpty()) {
                                    goodsTime = item.expdate
                                    helper.setText(R.id.item_open_vip_dayallmoney1, item.expdate)
                                }
                                helper.setText(R.id.item_open_vip_allmoney1, "￥" + item.price)
                            }
                            else -> {
                                helper.getView<TextView>(R.id.item_all).visibility = View.VISIBLE
                                helper.getView<TextView>(R.id.item_open_vip_dayallmoney1).paint.isStrikeThruText = true
                                helper.getView<TextView>(R.id.item_open_vip_allmoney1).paint.isStrikeThruText = false
                                helper.setText(R.id.item_open_vip_allmoney1, "￥" + item.price)
                                // The second figure is desc, struck through, when
                                // isDescStrikethrough is 1; otherwise a non-empty actualmoney is
                                // shown plain, so "39.9" gives "￥39.9". With neither, the text
                                // left from the layout or an earlier binding stays.
                                if ((item.isDescStrikethrough) == 1) {
                                    helper.getView<TextView>(R.id.item_open_vip_dayallmoney1).paint.isStrikeThruText = true
                                    helper.setText(R.id.item_open_vip_dayallmoney1, item.desc)
                                } else {
                                    if (!item.actualmoney.isNullOrEmpty()) {
                                        helper.getView<TextView>(R.id.item_open_vip_dayallmoney1).paint.isStrikeThruText = false
                                        helper.setText(R.id.item_open_vip_dayallmoney1, "￥" + item.actualmoney)
                                    }
                                }
                            }
                        }

                        // Day, name and the "购买至" date are set for every row whatever the price
                        // branch.
                        helper.setText(R.id.item_open_vip_daimoney1, item.day)
                        helper.setText(R.id.item_open_vip_name1, item.name)
                        helper.setText(R.id.item_open_vip_alltime1, "购买至" + item.expdate)
                        helper.setText(R.id.item_open_vip_cishu, "次共使用")
                        // ischeck picks the selected or unselected background, and recommend "1"
                        // shows the badge.
                        if (item.ischeck) {
                            (helper.getView<LinearLayout>(R.id.open_vip_recyclerview_layout) as LinearLayout).background =
                                    ContextCompat.getDrawable(this@OpenVipActivity, R.drawable.select_open_vip_white_layout)
                        } else {

                            (helper.getView<LinearLayout>(R.id.open_vip_recyclerview_layout) as LinearLayout).background =
                                    ContextCompat.getDrawable(this@OpenVipActivity, R.drawable.unselect_open_vip_white_layout)

                        }
                        if (item.recommend == "1") {
                            helper.getView<View>(R.id.item_open_vip_recommend).visibility = View.VISIBLE
                        } else {
                            helper.getView<View>(R.id.item_open_vip_recommend).visibility = View.GONE
                        }
                    }
                }
                (findCachedViewById(RId.activity_open_vip_rv1) as RecyclerView).adapter = adapter
            }
            AppStateUtils.isNewStyle() -> {
                adapter = object : BaseQuickAdapter<PackageListBean.Data, BaseViewHolder>(R.layout.item_activity_open_vip_new, packageList) {

                    override fun convert(helper: BaseViewHolder, item: PackageListBean.Data) {

                        // Same price-keyed split as the renew layout with its own texts: free rows
                        // vary by id, "19.99" rows show a usage line, and other prices show a
                        // struck list price or desc.
                        when (item.price) {
                            "0.00" -> {

                                helper.getView<TextView>(R.id.activity_open_vip_new_lishiyuanjia).paint.isStrikeThruText = false
                                helper.setText(R.id.activity_open_vip_new_allmoney, "免费")
                                when (item.id) {
                                    "14" -> {
                                        helper.setText(R.id.activity_open_vip_new_meiricishu, "次/月")
                                        if ((item.isDescStrikethrough) == 1) {
                                            helper.getView<TextView>(R.id.activity_open_vip_new_meiricishu).visibility = View.GONE
                                            helper.getView<TextView>(R.id.activity_open_vip_new_lishiyuanjia).visibility = View.VISIBLE
                                            helper.getView<TextView>(R.id.activity_open_vip_new_lishiyuanjia).paint.isStrikeThruText = true
                                            helper.setText(R.id.activity_open_vip_new_lishiyuanjia, item.desc + "次共使用")
                                        }
                                    }
                                    "16" -> {
                                        helper.getView<TextView>(R.id.activity_open_vip_new_meiricishu).visibility = View.GONE
                                        helper.getView<TextView>(R.id.activity_open_vip_new_lishiyuanjia).visibility = View.GONE
                                        helper.getView<ImageView>(R.id.activity_open_vip_new_jiantou).visibility = View.GONE
                                    }
                                    else -> {
                                        helper.getView<TextView>(R.id.activity_open_vip_new_lishiyuanjia).visibility = View.GONE
                                        helper.getView<TextView>(R.id.activity_open_vip_new_meiricishu).visibility = View.GONE
                                        helper.setText(R.id.activity_open_vip_new_meiricishu, "免费体验")
                                        helper.getView<TextView>(R.id.activity_open_vip_new_meiricishu).visibility = View.VISIBLE
                                        helper.getView<ImageView>(R.id.activity_open_vip_new_jiantou).visibility = View.VISIBLE
                                    }
                                }
                            }
                            "19.99" -> {
                                helper.getView<TextView>(R.id.activity_open_vip_new_lishiyuanjia).visibility = View.VISIBLE
                                helper.getView<TextView>(R.id.activity_open_vip_new_lishiyuanjia).paint.isStrikeThruText = false
                                // For "19.99" rows the secondary text is a plain dark usage line
                                // rather than a struck price.
                                helper.getView<TextView>(R.id.activity_open_vip_new_lishiyuanjia).setTextColor(ContextCompat.getColor(this@OpenVipActivity, R.color.color_dark))

                                helper.setText(R.id.activity_open_vip_new_lishiyuanjia, "30次总使用")
                                helper.getView<TextView>(R.id.activity_open_vip_new_meiricishu).visibility = View.GONE
                                helper.getView<ImageView>(R.id.activity_open_vip_new_jiantou).visibility = View.GONE
                                helper.setText(R.id.activity_open_vip_new_allmoney, "￥" + item.price)
                            }
                            else -> {
                                when (item.id) {
                                    "3" -> {
                                        helper.getView<TextView>(R.id.activity_open_vip_new_meiricishu).visibility = View.GONE
                                        helper.getView<ImageView>(R.id.activity_open_vip_new_jiantou).visibility = View.GONE
                                        helper.getView<TextView>(R.id.activity_open_vip_new_lishiyuanjia).visibility = View.VISIBLE
                                        helper.getView<TextView>(R.id.activity_open_vip_new_lishiyuanjia).setTextColor(ContextCompat.getColor(this@OpenVipActivity, R.color.color_gray))

                                        helper.getView<TextView>(R.id.activity_open_vip_new_lishiyuanjia).paint.isStrikeThruText = false
                                        helper.setText(R.id.activity_open_vip_new_allmoney, "￥" + item.price)
                                        if ((item.isDescStrikethrough) == 1) {
                                            // Every "原" in desc is removed before "原价" is
                                            // prefixed, so a desc of "原99元" shows as "原价99元".
                                            helper.setText(R.id.activity_open_vip_new_lishiyuanjia, "原价" + item.desc.replace("原", ""))
                                            helper.getView<TextView>(R.id.activity_open_vip_new_meiricishu).visibility = View.GONE
                                            helper.getView<ImageView>(R.id.activity_open_vip_new_jiantou).visibility = View.GONE
                                            helper.getView<TextView>(R.id.activity_open_vip_new_lishiyuanjia).visibility = View.VISIBLE
                                            helper.getView<TextView>(R.id.activity_open_vip_new_lishiyuanjia).paint.isStrikeThruText = true
                                        }
                                    }
                                    else -> {
                                        helper.getView<TextView>(R.id.activity_open_vip_new_lishiyuanjia).visibility = View.VISIBLE
                                        helper.getView<TextView>(R.id.activity_open_vip_new_lishiyuanjia).setTextColor(ContextCompat.getColor(this@OpenVipActivity, R.color.color_gray))

                                        // A fixed struck list price is shown first and then
                                        // replaced by desc, struck, when isDescStrikethrough is 1,
                                        // or by "￥" plus a non-empty actualmoney, plain.
                                        helper.setText(R.id.activity_open_vip_new_lishiyuanjia, "原价0.2元/天")
                                        helper.getView<TextView>(R.id.activity_open_vip_new_meiricishu).visibility = View.VISIBLE
                                        helper.getView<ImageView>(R.id.activity_open_vip_new_jiantou).visibility = View.GONE
                                        helper.getView<TextView>(R.id.activity_open_vip_new_lishiyuanjia).paint.isStrikeThruText = true
                                        helper.setText(R.id.activity_open_vip_new_allmoney, "￥" + item.price)
                                        if ((item.isDescStrikethrough) == 1) {
                                            helper.getView<TextView>(R.id.activity_open_vip_new_lishiyuanjia).paint.isStrikeThruText = true
                                            helper.setText(R.id.activity_open_vip_new_lishiyuanjia, item.desc)
                                        } else {
                                            if (!item.actualmoney.isNullOrEmpty()) {
                                                helper.getView<TextView>(R.id.activity_open_vip_new_lishiyuanjia).paint.isStrikeThruText = false
                                                helper.setText(R.id.activity_open_vip_new_lishiyuanjia, "￥" + item.actualmoney)
                                            }
                                        }
                                    }
                                }
                            }
                        }

                        helper.setText(R.id.activity_open_vip_new_youhuiquan, "优惠券")
                        helper.setText(R.id.activity_open_vip_new_name, item.name)
                        // The selected row gets a white coupon label on the highlighted shape and
                        // the selected background; other rows get the dark label and the
                        // unselected shapes.
                        if (item.ischeck) {
                            helper.getView<TextView>(R.id.activity_open_vip_new_youhuiquan).setTextColor(ContextCompat.getColor(this@OpenVipActivity, R.color.white))
                            helper.getView<TextView>(R.id.activity_open_vip_new_youhuiquan).background = ContextCompat.getDrawable(this@OpenVipActivity, R.drawable.f066_shape_layout)
                            (helper.getView<LinearLayout>(R.id.activity_open_vip_new_layout) as LinearLayout).background =
                                    ContextCompat.getDrawable(this@OpenVipActivity, R.drawable.select_open_vip_white_layout)
                        } else {
                            helper.getView<TextView>(R.id.activity_open_vip_new_youhuiquan).setTextColor(ContextCompat.getColor(this@OpenVipActivity, R.color.color_dark))
                            helper.getView<TextView>(R.id.activity_open_vip_new_youhuiquan).background = ContextCompat.getDrawable(this@OpenVipActivity, R.drawable.unselect_radius_shape)
                            (helper.getView<LinearLayout>(R.id.activity_open_vip_new_layout) as LinearLayout).background =
                                    ContextCompat.getDrawable(this@OpenVipActivity, R.drawable.unselect_vip_choice_bg)
                        }
                        // recommend "1" shows the recommend badge for this row; any other value
                        // hides it.
                        if (item.recommend == "1") {
                            helper.getView<View>(R.id.activity_open_vip_new_recommend).visibility = View.VISIBLE
                        } else {
                            helper.getView<View>(R.id.activity_open_vip_new_recommend).visibility = View.GONE
                        }
                    }
                }
                (findCachedViewById(RId.activity_open_vip_rv) as RecyclerView).adapter = adapter
            }
            else -> {
                adapter = object : BaseQuickAdapter<PackageListBean.Data, BaseViewHolder>(R.layout.item_activity_open_vip, packageList) {

                    override fun convert(helper: BaseViewHolder, item: PackageListBean.Data) {
                        // The daily-amount text starts hidden when desc is to be struck through;
                        // the branches below may show it again.
                        if ((item.isDescStrikethrough) == 1) {
                            helper.getView<TextView>(R.id.item_open_vip_dayallmoney).visibility = View.GONE
                        } else {
                            helper.getView<TextView>(R.id.item_open_vip_dayallmoney).visibility = View.VISIBLE
                        }
                        // Prices are compared as exact strings, so "0" or "19.9" fall to the
                        // generic branch rather than the free or "19.99" styling.
                        when (item.price) {
                            "0.00" -> {

                                helper.getView<TextView>(R.id.item_open_vip_allmoney).paint.isStrikeThruText = false
                                helper.setText(R.id.item_open_vip_allmoney, "免费")
                                when (item.id) {
                                    "14" -> {
                                        helper.setText(R.id.item_open_vip_dayallmoney, "次共使用")
                                        when {
                                            (item.isDescStrikethrough) == 1 -> {
                                                helper.getView<TextView>(R.id.item_open_vip_dayallmoney).visibility = View.VISIBLE
                                                helper.setText(R.id.item_open_vip_dayallmoney, item.desc)
                                                helper.getView<LinearLayout>(R.id.item_open_vip_rtlayout).visibility = View.GONE
                                            }
                                            else -> {
                                                helper.getView<LinearLayout>(R.id.item_open_vip_rtlayout).visibility = View.GONE
                                                helper.getView<TextView>(R.id.item_open_vip_dayallmoney).visibility = View.VISIBLE
                                            }
                                        }
                                    }
                                    "16" -> {
                                        helper.getView<TextView>(R.id.item_open_vip_daishiyong).visibility = View.GONE
                                        helper.getView<TextView>(R.id.item_open_vip_dayallmoney).visibility = View.GONE
                                        helper.getView<LinearLayout>(R.id.item_open_vip_rtlayout).visibility = View.GONE
                                    }
                                    else -> {
                                        helper.getView<TextView>(R.id.item_open_vip_daishiyong).visibility = View.VISIBLE
                                        helper.getView<TextView>(R.id.item_open_vip_dayallmoney).visibility = View.GONE
                                        helper.getView<LinearLayout>(R.id.item_open_vip_rtlayout).visibility = View.VISIBLE
                                    }
                                }
                            }
                            "19.99" -> {
                                helper.getView<TextView>(R.id.item_open_vip_allmoney).paint.isStrikeThruText = false
                                helper.setText(R.id.item_open_vip_dayallmoney, "30次总使用")

                                helper.setText(R.id.item_open_vip_allmoney, "￥" + item.price)
                            }
                            else -> {
                                helper.getView<LinearLayout>(R.id.item_open_vip_rtlayout).visibility = View.VISIBLE
                                helper.getView<TextView>(R.id.item_all).visibility = View.VISIBLE
                                helper.getView<TextView>(R.id.item_open_vip_allmoney).paint.isStrikeThruText = true
                                helper.setText(R.id.item_open_vip_allmoney, "￥" + item.price)
                                // Here the struck text goes on the main amount itself: desc
                                // replaces the price when isDescStrikethrough is 1, or "￥" plus a
                                // non-empty actualmoney replaces it unstruck.
                                if ((item.isDescStrikethrough) == 1) {
                                    helper.getView<TextView>(R.id.item_open_vip_allmoney).paint.isStrikeThruText = true
                                    helper.setText(R.id.item_open_vip_allmoney, item.desc)
                                } else {
                                    if (!item.actualmoney.isNullOrEmpty()) {
                                        helper.getView<TextView>(R.id.item_open_vip_allmoney).paint.isStrikeThruText = false
                                        helper.setText(R.id.item_open_vip_allmoney, "￥" + item.actualmoney)
                                    }
                                }

                            }
                        }
                        // Day, name and expiry date are set for each row after the price branch.
                        helper.setText(R.id.item_open_vip_daimoney1, item.day)
                        helper.setText(R.id.item_open_vip_name, item.name)
                        helper.setText(R.id.item_open_vip_alltime, "购买至" + item.expdate)
                        helper.setText(R.id.item_open_vip_dayallmoney, "次共使用")
                        if (item.ischeck) {
                            (helper.getView<RelativeLayout>(R.id.item_layout) as RelativeLayout).background =
                                    ContextCompat.getDrawable(this@OpenVipActivity, R.drawable.select_open_vip_white_layout)
                        } else {

                            (helper.getView<RelativeLayout>(R.id.item_layout) as RelativeLayout).background =
                                    ContextCompat.getDrawable(this@OpenVipActivity, R.drawable.unselect_open_vip_white_layout)

                        }
                        // recommend "1" shows the badge for this row; any other value hides it.
                        if (item.recommend == "1") {
                            helper.getView<View>(R.id.item_open_vip_recommend).visibility = View.VISIBLE
                        } else {
                            helper.getView<View>(R.id.item_open_vip_recommend).visibility = View.GONE
                        }
                    }
                }
                (findCachedViewById(RId.activity_open_vip_rv) as RecyclerView).adapter = adapter
            }
        }
    }

    /**
     * The review data: nameList, tagList, contentList and imageList are read in parallel by index
     * in onCreate, six entries each, so an entry added to one must be added to all.
     */
    private var nameList = listOf("小鹿", "青柠", "13*******00", "Sunny", "XY-", "星河")
    private var tagList = listOf("在校学生", "白领", "设计工程师", "程序员", "大学老师", "房产中介")
    private var contentList = listOf("APP支持的功能都是办公常见的功能，几乎所有格式都能转！建议后面可以加入PS等功能，让这款APP更加完美！",
            "之前一直都是在电脑上进行文件格式转换，现在一想到文件格式转换就拿起手机用这款APP，推荐推荐~",
            "不仅功能齐全操作还简单，外出也能转换文件格式，帮我节约了不少工作时间。",
            "这款APP既能实现文件格式之间的转换，还能将多个文件合并成1份，真是太赞了！",
            "非常给力的一款文档格式转换APP，转换迅速，大大的提升了我的办公效率。",
            "文件格式互转可以在手机在实现了！终于不用局限在电脑上转换文件，手机转换更方便。")

    /**
     * Avatar drawables by review index; index 0 uses head6 and indexes 1 to 5 use head1 to head5.
     */
    private var imageList = listOf(R.drawable.head6, R.drawable.head1, R.drawable.head2, R.drawable.head3, R.drawable.head4, R.drawable.head5)

    /**
     * Filled once in onCreate from the four lists and used as the review adapter's data.
     */
    private var pingJiaList = mutableListOf<PingJiaBean>()


}
