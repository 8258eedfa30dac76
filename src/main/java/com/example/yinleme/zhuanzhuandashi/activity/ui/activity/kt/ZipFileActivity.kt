/*
 * Lets the user name a zip of the files handed over in the "data" extra, writes it into
 * App.APP_DOWN_PATH, and opens ConvertSuccessActivity on the result. The extra is parsed as a JSON
 * list when its trimmed text starts with "[", otherwise as one bean wrapped in a one-item list.
 * The zip name comes from FileFormatUtil.getAvailableFileName, called with the typed name plus
 * ".zip" and the download folder.
 */
package com.example.yinleme.zhuanzhuandashi.activity.ui.activity.kt

import android.content.Intent
import android.os.Bundle
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import com.blankj.utilcode.util.ZipUtils
import com.example.yinleme.cadzhuanhuan.R
import com.example.yinleme.zhuanzhuandashi.App
import com.example.yinleme.zhuanzhuandashi.base.BaseActivity
import com.example.yinleme.zhuanzhuandashi.bean.FileInForBean
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import unnamed.BasePresenter
import unnamed.FileFormatUtil
import unnamed.ToastUtils
import java.io.File

/** "ZIP压缩": packs the files FileListActivity / AllFileActivity hand over (`data`: one bean or a list) into one zip. */
class ZipFileActivity : BaseActivity<BasePresenter>() {
    var files: List<FileInForBean> = ArrayList()

    override fun createPresenter(): BasePresenter = BasePresenter()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_zip_file)
        val data = intent.getStringExtra("data").toString()
        files = if (data.trim().startsWith("[")) {
            Gson().fromJson(data, object : TypeToken<List<FileInForBean>>() {}.type)
        } else {
            listOf(Gson().fromJson(data, FileInForBean::class.java))
        }
        findViewById<ImageView>(R.id.activity_zip_file_back).setOnClickListener { finish() }
        findViewById<TextView>(R.id.activity_zip_file_list).text = files.joinToString("\n") { it.name }
        val nameEdit = findViewById<EditText>(R.id.activity_zip_file_name)
        // The default name is the first file's name without its extension, e.g. "/x/plan.dwg"
        // gives "plan", so the parsed list must hold at least one file.
        nameEdit.setText(File(files[0].path).nameWithoutExtension)
        findViewById<TextView>(R.id.activity_zip_file_ok).setOnClickListener {
            val name = nameEdit.text.toString().trim()
            if (name.isEmpty()) {
                ToastUtils.show("请输入文件名")
                return@setOnClickListener
            }
            val zipName = FileFormatUtil.getAvailableFileName("$name.zip", App.APP_DOWN_PATH)
            val zipPath = App.APP_DOWN_PATH + zipName
            // zipFiles returns a boolean. Only on true does the success screen open and this
            // activity finish; on false a toast shows and the user can try again.
            if (ZipUtils.zipFiles(files.map { it.path }, zipPath)) {
                val intent = Intent(this, ConvertSuccessActivity::class.java)
                intent.putExtra("path", zipPath)
                intent.putExtra("title", getIntent().getStringExtra("title"))
                // down and filekey are sent empty, while title and type are forwarded from this
                // activity's own intent.
                intent.putExtra("down", "")
                intent.putExtra("filekey", "")
                intent.putExtra("type", getIntent().getStringExtra("type"))
                startActivity(intent)
                finish()
            } else {
                ToastUtils.show("打包失败!")
            }
        }
    }
}
