/*
 * Lets the user crop an image into a square, a preset ratio or a typed size, then gates saving the
 * crop behind server-side quota checks. The save button runs doTop, which fetches the
 * converted-file count. For a logged-in user, doTop then runs doTop3 to refresh membership into
 * App's globals, and doTop3 may run doTop2 to check the member's file limit. Every branch that
 * passes its checks ends in top(), which writes the crop as a PNG and closes the screen. The crop
 * view's two callbacks share width, height, maxWidth, maxHeight and firstLoad, and the ratio
 * presets read them once the first callback has set them.
 */
package com.example.yinleme.zhuanzhuandashi.activity.ui.activity.kt

import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.TextView
import android.widget.Toast

import com.blankj.utilcode.util.ImageUtils
import com.example.yinleme.zhuanzhuandashi.App
import com.example.yinleme.zhuanzhuandashi.R
import com.example.yinleme.zhuanzhuandashi.base.BaseActivity
import com.example.yinleme.zhuanzhuandashi.bean.FileInForBean
import com.example.yinleme.zhuanzhuandashi.utils.imageucrop.CropImageView
import com.example.yinleme.zhuanzhuandashi.widget.TabLayout
import com.blankj.utilcode.util.TimeUtils
import com.google.gson.Gson
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

import java.io.File
import java.text.SimpleDateFormat

import unnamed.ApiClient
import unnamed.AppStateUtils
import unnamed.FileFormatUtil
import unnamed.ImageCropPresenter
import unnamed.StatisticsManager
import unnamed.ToastUtils

/**
 * The presenter comes from createPresenter. Views are looked up with findViewById on every use
 * rather than cached.
 */
class ImageCropActivity : BaseActivity<ImageCropPresenter>() {

    /**
     * Parsed from the "data" extra in onCreate. Only its path is read, to decode the bitmap.
     */
    var fileBean: FileInForBean? = null

    var fileTitle = ""

    var password = ""
    var quality = "70"

    var type = ""

    /**
     * Holds the side of the initial square crop, set on the first crop callback. The ratio presets
     * derive their sizes from this field and from height.
     */
    var width = 100

    var height = 100

    /**
     * Ensures the square crop and the limits are applied once, on the first setonListener1
     * callback only.
     */
    var firstLoad = true
    /**
     * Tab labels. The tab listeners compare tab text against these exact strings, so renaming one
     * here also needs the matching literal changed in onCreate.
     */
    var strs: List<String> = listOf("按比例", "自由比例")

    override fun createPresenter(): ImageCropPresenter {
        return ImageCropPresenter()
    }

    //bi1:bi2
    fun zhongxinwidth(bi1: Int, bi2: Int, oWidth: Int, oHeight: Int): Int {
        // Integer division runs first, so the result is truncated. For bi1=16, bi2=9, oWidth=800:
        // 800/16=50, then 9*50=450. For oWidth=100: 100/16=6, giving 54, not 56.
        val currHeihgt = bi2 * (oWidth / bi1)
        return currHeihgt
    }

    /**
     * Set to the bitmap's full width and height on the first crop callback. isSure and the drag
     * clamp both enforce them as upper bounds.
     */
    var maxWidth = 100
    var maxHeight = 100

    /**
     * First gate on save. It reads the converted-file count, then either hands a logged-in user
     * (non-empty token) to doTop3 or applies the guest free-use limits itself. A response whose
     * code is not 1 only closes the dialog, with no message.
     */
    fun doTop() {
        ApiClient.getApi().getFileCount(app.account, "0", "1", "", "0").subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .onErrorReturn(EmptyFileCountFunction)
            .doOnNext {
                dismissLoadingDialog()
                if (it != null) {
                    if (it.code == 1) {
                        // Stored globally before branching, because doTop3's non-VIP and 401
                        // checks also compare against App.convertedCount.
                        App.convertedCount = it.data
                        if (app.token.length > 0) {
                            // logged in: refresh the member info first
                            showLoadingDialog()
                            doTop3()
                        } else {
                            // A guest may save only while both the local "youkecishu" counter and
                            // the server count are below guestFreeTimes. With guestFreeTimes = 3,
                            // counts 0 to 2 pass and 3 shows the VIP dialog.
                            if (preferences.getInt("youkecishu", 0) < App.guestFreeTimes && App.convertedCount <= App.guestFreeTimes - 1) {
                                // When page limiting is on, the hint dialog offers two paths. The
                                // first opens OpenVipActivity with this screen's type, and the
                                // second continues to top().
                                if (AppStateUtils.isPageLimitEnabled(this)) {
                                    showBatchHintDialog(
                                        "非会员用户仅支持转换文档前" + App.freePageCount + "页,<br />如需转换全部内容请开通会员。",
                                        View.OnClickListener {
                                            val intent = Intent(this, OpenVipActivity::class.java)
                                            intent.putExtra("handleType", handleType())
                                            startActivity(intent)
                                        },
                                        View.OnClickListener {


                                            showLoadingDialog()
                                            top()
                                        })
                                } else {
                                    showLoadingDialog()
                                    top()
                                }
                            } else {
                                // Records the limit hit with the handle type before showing the
                                // VIP dialog.
                                val instance = StatisticsManager.getInstance()
                                instance.trackLimitReached(this, handleType())
                                showVipDialog(handleType())
                            }
                        }
                    }
                }
            }.doOnError {
                // onErrorReturn sits upstream, so request failures arrive as a bean in doOnNext.
                // This handler sees only errors thrown inside doOnNext.
                dismissLoadingDialog()
            }.subscribe()
    }


    /**
     * Runs only for VIPs with a non-zero fileLimitNum. Saving proceeds only while the server's
     * count is strictly below App.fileLimitNum. For example, a limit of 10 allows counts 0 to 9,
     * and 10 shows the size upgrade dialog.
     */
    fun doTop2() {
        ApiClient.getApi().getFileCount(app.account, "0", "0", "1", "1").subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .onErrorReturn(DefaultFileCountFunction)
            .doOnNext {
                dismissLoadingDialog()
                if (it != null) {
                    if (it.code == 1) {
                        if (it.data < App.fileLimitNum) {
                            showLoadingDialog()
                            top()
                        } else {
                            showSizeUpgradeDialog()
                        }
                    } else {
                        ToastUtils.show(it.msg)
                    }
                } else {
                    ToastUtils.show("服务异常!")
                }
            }.doOnError {
                dismissLoadingDialog()
                ToastUtils.show("服务异常!")
            }.subscribe()
    }

    /**
     * Refreshes the user's membership into App's static fields, then routes to top(), doTop2 or
     * the VIP dialog. A failed request comes back through ErrorMyBeanFunction, and if its text
     * contains "401" it carries code 401, which is handled as a guest.
     */
    fun doTop3() {
        ApiClient.getApi().getUserInfo(app.token).subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .onErrorReturn(ErrorMyBeanFunction)
            .doOnNext {
                dismissLoadingDialog()
                if (it != null) {
                    if (it.code == 1) {
                        if (it.data != null) {
                            // These globals are overwritten on each call, and later checks in this
                            // method and in doTop2 read them.
                            App.isVip = it.data.isvip
                            App.vipType = it.data.vip_type

                            App.getInstance().setAccount(it.data.user_id)

                            App.vipTimes = it.data.vip_times
                            App.freeTimes = it.data.free_times
                            App.nickname = it.data.nickname
                            App.avatar = it.data.avatar
                            App.mobile = it.data.mobile
                            App.haveSingledayPackage = it.data.have_singleday_package
                            // The VIP flag is also persisted to preferences as the string taken
                            // from the response.
                            preferences.putString("isVip", App.isVip)
                            if (it.data.isvip == "1") {

                                // If a VIP has no vip object, the display name falls back to the
                                // pay-per-use label.
                                App.vipName = it.data.vip?.name ?: "按次购买"

                                if (it.data.vip != null && it.data.vip.package_auth != null) {


                                    // The package limits come back as strings and are parsed with
                                    // toInt(). They are only updated when package_auth is present,
                                    // otherwise the previous App values stay.
                                    App.fileMaxSize = it.data.vip.package_auth.file_maxsize.toInt()


                                    App.fileLimitNum = it.data.vip.package_auth.file_limit_num.toInt()


                                    App.haveWatermark = it.data.vip.package_auth.have_watermark.toInt()


                                    App.tableMerge = it.data.vip.package_auth.table_merge.toInt()


                                    App.batchProcess = it.data.vip.package_auth.batch_process.toInt()
                                }
                                if (it.data.vip != null && App.vipType == "1") {
                                    // exptime is taken as seconds and multiplied by 1000 into the
                                    // milliseconds that millis2String expects, then formatted as a
                                    // year-month-day date.
                                    App.vipExpireText = TimeUtils.millis2String(
                                        it.data.vip.exptime.toLong() * 1000,
                                        SimpleDateFormat("yyyy-MM-dd") as SimpleDateFormat
                                    ) + "到期"
                                    App.vipExpireTime = it.data.vip.exptime
                                } else {
                                    // Members without a dated plan see their remaining use count,
                                    // vipTimes, in an HTML font tag instead of a date.
                                    App.vipExpireText =
                                        "会员：<font color=\"#FB4F4B\">剩余" + App.vipTimes + "次</font>"
                                }
                                // A fileLimitNum of 0 skips the file-count check entirely. Any
                                // other value goes through doTop2.
                                if (App.fileLimitNum === 0) {
                                    showLoadingDialog()
                                    top()
                                } else {
                                    showLoadingDialog()
                                    doTop2()
                                }

                            } else {


                                // A logged-in non-VIP follows the same pattern as a guest, using
                                // the "usercishu" counter and App.userFreeLimit. It shows the VIP
                                // dialog without tracking the limit hit.
                                if (preferences.getInt("usercishu", 0) < App.userFreeLimit && App.convertedCount <= App.userFreeLimit - 1) {
                                    showLoadingDialog()
                                    top()

                                } else {
                                    showVipDialog(handleType())
                                }
                            }
                        } else {
                            ToastUtils.show("获取我的信息失败!")
                        }
                    } else if (it.code == 401) {
                        // Code 401 applies the guest limit check from doTop again, without the
                        // page-limit hint dialog.
                        if (preferences.getInt("youkecishu", 0) < App.guestFreeTimes && App.convertedCount <= App.guestFreeTimes - 1) {
                            showLoadingDialog()
                            top()
                        } else {
                            val instance = StatisticsManager.getInstance()
                            instance.trackLimitReached(this, handleType())
                            showVipDialog(handleType())
                        }
                    } else {
                        ToastUtils.show(it.msg)
                    }
                } else {
                    ToastUtils.show("获取我的信息失败!")
                }
            }.doOnError {
                dismissLoadingDialog()
                ToastUtils.show("获取我的信息失败!")
            }.subscribe()
    }

    fun handleType(): String {
        return type
    }


    /**
     * Validates the typed width and height. The upper bounds are checked before the minimum of 5,
     * so an oversize value reports the maximum first. The fields must already be non-empty, which
     * the sure button checks before calling this.
     */
    fun isSure(): Boolean {
        val width = findViewById<EditText>(R.id.activity_image_crop_width).getText().toString().toInt()
        if (width > maxWidth) {
            Toast.makeText(this, "裁剪宽度不能大于" + maxWidth, Toast.LENGTH_SHORT).show()
            return false
        }
        val heigth = findViewById<EditText>(R.id.activity_image_crop_height).getText().toString().toInt()
        if (heigth > maxHeight) {
            Toast.makeText(this, "裁剪高度不能大于" + maxHeight, Toast.LENGTH_SHORT).show()
            return false
        }
        if (findViewById<EditText>(R.id.activity_image_crop_width).getText().toString().toInt() < 5) {
            Toast.makeText(this, "裁剪宽度不能小于5", Toast.LENGTH_SHORT).show()
            return false
        }
        if (findViewById<EditText>(R.id.activity_image_crop_height).getText().toString().toInt() < 5) {
            Toast.makeText(this, "裁剪高度不能小于5", Toast.LENGTH_SHORT).show()
            return false
        }
        return true
    }

    /**
     * Takes the current crop, clears and hides the crop view, and shows the result in the second
     * ImageView. It then saves the crop as a PNG and finishes the activity. If the save fails, the
     * crop view stays hidden and the activity stays open.
     */
    fun top() {
        val cropBitmap = findViewById<CropImageView>(R.id.activity_image_crop_image).getCropImage()
        findViewById<CropImageView>(R.id.activity_image_crop_image).setBitmap(null, 0, 0)
        findViewById<CropImageView>(R.id.activity_image_crop_image).setVisibility(View.GONE)
        findViewById<ImageView>(R.id.activity_image_crop_image2).setVisibility(View.VISIBLE)
        findViewById<ImageView>(R.id.activity_image_crop_image2).setImageBitmap(cropBitmap)
        // The current millisecond timestamp names the file, so two saves in the same millisecond
        // would share a path.
        val name = java.lang.Long.toString(System.currentTimeMillis()) + ".png"
        val copyPath = FileFormatUtil.getSaveImagePath() + name
        if (!ImageUtils.save(cropBitmap, copyPath, Bitmap.CompressFormat.PNG, false)) {
            dismissLoadingDialog()
            ToastUtils.show("保存失败")
            return
        }
        // Asks for a media scan of the new file, then reports the saved path and closes the
        // screen.
        FileFormatUtil.notifyMediaScan(this@ImageCropActivity, File(copyPath).getAbsolutePath())
        ToastUtils.show("已保存至" + FileFormatUtil.getSaveImagePath() + name)
        finish()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(com.example.yinleme.cadzhuanhuan.R.layout.activity_image_crop)
        findViewById<View>(R.id.layout_status_height).layoutParams.height =
            FileFormatUtil.getStatusBarHeight(this)
        // The file info arrives as JSON in the "data" extra. A null result leaves fileBean null,
        // and then the path passed to decodeFile is null too.
        fileBean = Gson().fromJson(intent.getStringExtra("data"), FileInForBean::class.java)

        // toString() on a missing extra yields the text "null". type feeds handleType(), which is
        // passed to the VIP and statistics calls.
        fileTitle = intent.getStringExtra("title").toString()
        password = intent.getStringExtra("password").toString()
        type = intent.getStringExtra("type").toString()
        // Decoded once at full size. Every later setBitmap call reuses this instance, and the
        // callbacks dereference it with !!.
        val bitmap = BitmapFactory.decodeFile(fileBean?.path)
        // One tab is added per entry in strs, in list order.
        for (str in strs) {
            findViewById<TabLayout>(R.id.activity_image_crop_tab_layout).addTab(
                findViewById<TabLayout>(R.id.activity_image_crop_tab_layout)
                    .newTab().setText(str)
            )
        }
        findViewById<TabLayout>(R.id.activity_image_crop_tab_layout)
            .addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
                override fun onTabUnselected(tab: TabLayout.Tab?) {}
                // Selecting a tab shows its own settings panel and hides the other one.
                override fun onTabSelected(tab: TabLayout.Tab?) {
                    if (tab!!.getText().toString() == "按比例") {
                        findViewById<LinearLayout>(R.id.activity_image_crop_anbili)
                            .setVisibility(View.VISIBLE)
                        findViewById<LinearLayout>(R.id.activity_image_crop_ziyoubili)
                            .setVisibility(View.GONE)
                    } else if (tab.getText().toString() == "自由比例") {
                        findViewById<LinearLayout>(R.id.activity_image_crop_ziyoubili)
                            .setVisibility(View.VISIBLE)
                        findViewById<LinearLayout>(R.id.activity_image_crop_anbili)
                            .setVisibility(View.GONE)
                    }
                }

                // Tapping the already-selected tab toggles its panel between shown and hidden.
                override fun onTabReselected(tab: TabLayout.Tab?) {
                    if (tab!!.getText().toString() == "按比例") {
                        if (findViewById<LinearLayout>(R.id.activity_image_crop_anbili)
                                .getVisibility() === View.GONE
                        ) {
                            findViewById<LinearLayout>(R.id.activity_image_crop_anbili)
                                .setVisibility(View.VISIBLE)
                        } else {
                            findViewById<LinearLayout>(R.id.activity_image_crop_anbili)
                                .setVisibility(View.GONE)
                        }
                    } else if (tab.getText().toString() == "自由比例") {
                        if (findViewById<LinearLayout>(R.id.activity_image_crop_ziyoubili)
                                .getVisibility() === View.GONE
                        ) {
                            findViewById<LinearLayout>(R.id.activity_image_crop_ziyoubili)
                                .setVisibility(View.VISIBLE)
                        } else {
                            findViewById<LinearLayout>(R.id.activity_image_crop_ziyoubili)
                                .setVisibility(View.GONE)
                        }
                    }
                }
            })
        // on the first callback, start with the largest square crop
        findViewById<CropImageView>(R.id.activity_image_crop_image).setonListener1 {
            _,
            _ ->
            // The crop is set in bitmap pixels, so the label and the limits take the bitmap's size too.
            val width = bitmap!!.width
            val height = bitmap!!.height
            // The callback's arguments are ignored. Its first call configures the crop from the
            // bitmap's own size.
            if (firstLoad) {
                firstLoad = false
                // Landscape images use the bitmap height as the square side, and the rest use the
                // width.
                if (bitmap!!.width > bitmap!!.height) {
                    findViewById<CropImageView>(R.id.activity_image_crop_image)
                        .setBitmap(
                            bitmap,
                            bitmap!!.height,
                            bitmap!!.height
                        )
                    findViewById<TextView>(R.id.activity_image_crop_text).setText(
                        "当前宽高："
                            + height + "x" + height
                    )
                    // For a 1200x800 bitmap this stores 800 for both sides and crops 800x800. A
                    // 600x900 bitmap gets 600x600 from the other branch.
                    this.width = height
                    this.height = height
                } else {
                    findViewById<CropImageView>(R.id.activity_image_crop_image)
                        .setBitmap(
                            bitmap,
                            bitmap!!.width,
                            bitmap!!.width
                        )
                    findViewById<TextView>(R.id.activity_image_crop_text).setText(
                        "当前宽高："
                            + width + "x" + width
                    )
                    this.width = width
                    this.height = width
                }
                // The limits come from the bitmap's full width and height, not from the square
                // side.
                findViewById<EditText>(R.id.activity_image_crop_width).setHint("最宽：" + width)
                findViewById<EditText>(R.id.activity_image_crop_height).setHint("最高：" + height)
                // Continuing the 1200x800 example, maxWidth is 1200 and maxHeight is 800, even
                // though the square is 800x800.
                maxWidth = width
                maxHeight = height
            }
        }
        // Receives a width and height from the crop view and mirrors them, clamped, into the label
        // and both input fields.
        findViewById<CropImageView>(R.id.activity_image_crop_image).setonListener {
            width,
            height ->
            findViewById<RadioGroup>(R.id.activity_image_crop_xz_radiogroup).clearCheck()
            // The parameters are shadowed by local vars so they can be clamped.
            var width = width
            var height = height
            // Each side is clamped into 5..max. With maxWidth 1200, an input of 1500 becomes 1200
            // and an input of 3 becomes 5.
            if (width > maxWidth) {
                width = maxWidth
            }
            if (height > maxHeight) {
                height = maxHeight
            }
            if (width < 5) {
                width = 5
            }
            if (height < 5) {
                height = 5
            }
            findViewById<TextView>(R.id.activity_image_crop_text).setText(
                "当前宽高："
                    + width + "x" + height
            )
            findViewById<EditText>(R.id.activity_image_crop_width).setText(width.toString() + "")
            findViewById<EditText>(R.id.activity_image_crop_height).setText(height.toString() + "")
        }

        // Applies the typed size to the crop. Both fields must be non-empty, and isSure must
        // accept the values.
        findViewById<Button>(R.id.activity_image_crop_sure).setOnClickListener {
            if (findViewById<EditText>(R.id.activity_image_crop_width).getText().length > 0 && findViewById<EditText>(R.id.activity_image_crop_height).getText().length > 0
            ) {
                if (isSure()) {
                    // clearCheck fires the checked-change listener with id -1, which matches no
                    // branch in that when, so only the preset selection is reset.
                    findViewById<RadioGroup>(R.id.activity_image_crop_xz_radiogroup).clearCheck()
                    val width = findViewById<EditText>(R.id.activity_image_crop_width).getText().toString().toInt()
                    val height = findViewById<EditText>(R.id.activity_image_crop_height).getText().toString().toInt()
                    findViewById<TextView>(R.id.activity_image_crop_text).setText(
                        "当前宽高："
                            + width + "x" + height
                    )
                    // The new thread only posts setBitmap back to the view's main-thread queue, so
                    // the crop is resized on the UI thread after this click returns.
                    Thread(Runnable {
                        findViewById<CropImageView>(R.id.activity_image_crop_image).post {
                            findViewById<CropImageView>(R.id.activity_image_crop_image)
                                .setBitmap(
                                    bitmap,
                                    width,
                                    height
                                )
                        }
                    }).start()
                }
            } else {
                Toast.makeText(this, "请输入裁剪宽高", Toast.LENGTH_SHORT).show()
            }
        }
        // Saving always starts with the quota chain in doTop, not with top() directly.
        findViewById<TextView>(R.id.activity_image_crop_save).setOnClickListener {
            doTop()
        }
        // Inside this anonymous object, width and height resolve to the activity fields, so every
        // preset derives from the initial square, not from the current crop.
        findViewById<RadioGroup>(R.id.activity_image_crop_xz_radiogroup).setOnCheckedChangeListener(
            object : RadioGroup.OnCheckedChangeListener {
                override fun onCheckedChanged(group: RadioGroup, checkedId: Int) {
                    val radioButton = group.findViewById<RadioButton>(checkedId)
                    // With an 800x800 square, the presets crop 800x800 for 1:1, 400x800 for 1:2
                    // and 800x400 for 2:1.
                    when (checkedId) {
                        com.example.yinleme.cadzhuanhuan.R.id.activity_image_crop_xz_1bi1 -> {
                            findViewById<CropImageView>(R.id.activity_image_crop_image)
                                .setBitmap(bitmap, width, height)
                            findViewById<TextView>(R.id.activity_image_crop_text).setText(
                                "当前宽高："
                                    + width + "x" + height
                            )
                        }

                        com.example.yinleme.cadzhuanhuan.R.id.activity_image_crop_xz_1bi2 -> {
                            findViewById<CropImageView>(R.id.activity_image_crop_image)
                                .setBitmap(bitmap, width / 2, height)
                            findViewById<TextView>(R.id.activity_image_crop_text).setText(
                                "当前宽高："
                                    + width / 2 + "x" + height
                            )
                        }

                        com.example.yinleme.cadzhuanhuan.R.id.activity_image_crop_xz_2bi1 -> {
                            findViewById<CropImageView>(R.id.activity_image_crop_image)
                                .setBitmap(bitmap, width, height / 2)
                            findViewById<TextView>(R.id.activity_image_crop_text).setText(
                                "当前宽高："
                                    + width + "x" + height / 2
                            )
                        }

                        // For an 800x800 square this is 800 by zhongxinwidth(16, 9, 800, 800) =
                        // 450, giving 800x450.
                        com.example.yinleme.cadzhuanhuan.R.id.activity_image_crop_xz_16bi9 -> {
                            findViewById<CropImageView>(R.id.activity_image_crop_image)
                                .setBitmap(
                                    bitmap, width, zhongxinwidth(
                                        16,
                                        9,
                                        width,
                                        height
                                    )
                                )
                            findViewById<TextView>(R.id.activity_image_crop_text).setText(
                                "当前宽高："
                                    + width + "x" + zhongxinwidth(
                                    16,
                                    9,
                                    width,
                                    height
                                )
                            )
                        }

                        // zhongxinwidth is called with height and width swapped, and the result is
                        // passed as the crop width. On an 800x800 square this gives 450x800.
                        com.example.yinleme.cadzhuanhuan.R.id.activity_image_crop_xz_9bi16 -> {
                            findViewById<CropImageView>(R.id.activity_image_crop_image)
                                .setBitmap(
                                    bitmap, zhongxinwidth(
                                        16,
                                        9,
                                        height,
                                        width
                                    ), width
                                )
                            findViewById<TextView>(R.id.activity_image_crop_text).setText(
                                "当前宽高："
                                    + zhongxinwidth(
                                    16,
                                    9,
                                    height,
                                    width
                                ) + "x" + height
                            )
                        }
                    }
                }
            })
        // The back control only finishes the activity. Nothing is saved.
        findViewById<ImageView>(R.id.activity_image_crop_back).setOnClickListener { finish() }
    }
}
