/*
 * Lets the user resize one image. onCreate decodes the file once into bitmap and fills the width
 * and height fields with its size. The save button checks the typed numbers, and doTop asks the
 * server for the user's conversion count. Only when the free-use check passes does save scale the
 * kept bitmap and write it. bitmap is set before the button listener exists, so save can rely on
 * it being there.
 */
package com.example.yinleme.zhuanzhuandashi.activity.ui.activity.kt

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.os.Bundle
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import com.blankj.utilcode.util.ImageUtils
import com.example.yinleme.zhuanzhuandashi.App
import com.example.yinleme.zhuanzhuandashi.R
import com.example.yinleme.zhuanzhuandashi.base.BaseActivity
import com.example.yinleme.zhuanzhuandashi.bean.FileInForBean
import com.google.gson.Gson
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import unnamed.ApiClient
import unnamed.DefaultPresenter
import unnamed.FileFormatUtil
import unnamed.StatisticsManager
import unnamed.ToastUtils

/**
 * Image size tool: shows the picked image ("data", FileInForBean JSON) with its size, takes a new
 * width and height and saves the image scaled to them as a PNG, after the free-use check.
 */
class ImageSizeActivity : BaseActivity<DefaultPresenter>() {

    var fileBean: FileInForBean? = null
    var type = ""
    private var bitmap: Bitmap? = null

    override fun createPresenter(): DefaultPresenter = DefaultPresenter()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_image_size)
        findViewById<View>(R.id.layout_status_height).layoutParams.height =
            FileFormatUtil.getStatusBarHeight(this)
        fileBean = Gson().fromJson(intent.getStringExtra("data"), FileInForBean::class.java)
        // A missing extra becomes the text "null" here, since toString is called on a nullable
        // String.
        type = intent.getStringExtra("type").toString()
        findViewById<TextView>(R.id.activity_image_size_title).text = intent.getStringExtra("title")
        findViewById<ImageView>(R.id.activity_image_size_back).setOnClickListener { finish() }
        val bmp = BitmapFactory.decodeFile(fileBean?.path)
        // decodeFile yields null for an unreadable or missing file. The screen then closes before
        // any listener is set, so save never meets a null bitmap.
        if (bmp == null) {
            ToastUtils.show("图片读取失败")
            finish()
            return
        }
        bitmap = bmp
        findViewById<ImageView>(R.id.activity_image_size_image).setImageBitmap(bmp)
        findViewById<TextView>(R.id.activity_image_size_text).text = "原始宽高：" + bmp.width + "x" + bmp.height
        findViewById<EditText>(R.id.activity_image_size_width).setText(bmp.width.toString())
        findViewById<EditText>(R.id.activity_image_size_height).setText(bmp.height.toString())
        findViewById<TextView>(R.id.activity_image_size_save).setOnClickListener {
            // Empty or non-numeric input, or a number too big for Int, becomes 0. For example
            // "abc" gives 0, and the check below shows the toast; "-5" is rejected the same way.
            val width = findViewById<EditText>(R.id.activity_image_size_width).text.toString().toIntOrNull() ?: 0
            val height = findViewById<EditText>(R.id.activity_image_size_height).text.toString().toIntOrNull() ?: 0
            if (width < 1 || height < 1) {
                ToastUtils.show("请输入图片宽高")
            } else {
                doTop(width, height)
            }
        }
    }

    /**
     * Same free-use rule as the crop tool: guests while "youkecishu" and the server count are below
     * guestFreeTimes, logged-in users when VIP or below userFreeLimit; otherwise the VIP dialog.
     */
    fun doTop(width: Int, height: Int) {
        showLoadingDialog()
        // onErrorReturn turns a failed request into an ordinary item made by
        // EmptyFileCountFunction, so doOnNext still runs and dismisses the loading dialog.
        ApiClient.getApi().getFileCount(app.account, "0", "1", "", "0")
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .onErrorReturn(EmptyFileCountFunction)
            .doOnNext {
                dismissLoadingDialog()
                if (it.code != 1) {
                    ToastUtils.show("服务异常!")
                    return@doOnNext
                }
                // The server count is cached on App before the decision and is also one of its
                // inputs.
                App.convertedCount = it.data
                // && binds tighter than ||, so a VIP passes whatever the counts. Example guest:
                // youkecishu 2, server count 1 and guestFreeTimes 3 give free; either count
                // reaching 3 blocks.
                val free = if (app.token.isEmpty()) {
                    preferences.getInt("youkecishu", 0) < App.guestFreeTimes && App.convertedCount < App.guestFreeTimes
                } else {
                    App.isVip == "1" ||
                        preferences.getInt("usercishu", 0) < App.userFreeLimit && App.convertedCount < App.userFreeLimit
                }
                if (free) {
                    save(width, height)
                } else {
                    StatisticsManager.getInstance().trackLimitReached(this, type)
                    showVipDialog(type)
                }
            }.subscribe()
    }

    fun save(width: Int, height: Int) {
        // Scales to exactly the typed size, ignoring the aspect ratio; filter=true smooths the
        // result.
        val scaled = Bitmap.createScaledBitmap(bitmap!!, width, height, true)
        // The millisecond timestamp gives each save its own name, and the output is PNG whatever
        // the source format was.
        val path = FileFormatUtil.getSaveImagePath() + System.currentTimeMillis() + ".png"
        ImageUtils.save(scaled, path, Bitmap.CompressFormat.PNG)
        FileFormatUtil.notifyMediaScan(this, path)
        ToastUtils.show("已保存至$path")
        finish()
    }
}
