package com.example.yinleme.zhuanzhuandashi.activity.ui.activity.kt

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.provider.OpenableColumns
import com.example.yinleme.zhuanzhuandashi.App
import com.example.yinleme.zhuanzhuandashi.activity.ui.activity.MainActivity
import java.io.File
import unnamed.FileFormatUtil
import unnamed.ToastUtils

/**
 * A document another app opens or shares with this one (ACTION_VIEW / ACTION_SEND, e.g. from
 * WeChat or QQ, as InToFileActivity describes): copied into App.APP_DOWN_PATH and handed to
 * MainActivity's share-in preview (extras isFenXiang, path, password).
 */
class OpenFileActivity : Activity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val uri: Uri? = if (Intent.ACTION_SEND == intent.action) intent.getParcelableExtra(Intent.EXTRA_STREAM) else intent.data
        try {
            if (uri != null) {
                var name = File(uri.path ?: "").name
                contentResolver.query(uri, arrayOf(OpenableColumns.DISPLAY_NAME), null, null, null)?.use {
                    if (it.moveToFirst() && it.getString(0) != null) name = File(it.getString(0)).name
                }
                File(App.APP_DOWN_PATH).mkdirs()
                val path = App.APP_DOWN_PATH + FileFormatUtil.getAvailableFileName(name, App.APP_DOWN_PATH)
                contentResolver.openInputStream(uri)!!.use { input -> File(path).outputStream().use { input.copyTo(it) } }
                val main = Intent(this, MainActivity::class.java)
                main.putExtra("isFenXiang", true)
                main.putExtra("path", path)
                main.putExtra("password", "")
                // MainActivity reads these extras in onCreate, so it starts afresh.
                main.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
                startActivity(main)
            }
        } catch (e: Exception) {
            ToastUtils.show("文件打开失败")
        }
        finish()
    }
}
