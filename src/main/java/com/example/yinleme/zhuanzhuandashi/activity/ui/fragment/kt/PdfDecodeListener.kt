package com.example.yinleme.zhuanzhuandashi.activity.ui.fragment.kt

import android.content.Intent
import android.view.View
import androidx.fragment.app.Fragment
import com.example.yinleme.zhuanzhuandashi.activity.ui.activity.kt.FileListActivity
import com.example.yinleme.zhuanzhuandashi.bean.MenuInforBean

/**
 * The "确定" button of the PDF-decrypt tip dialog: opens the file list for the tapped tool.
 */
class PdfDecodeListener(private val fragment: Fragment, private val bean: MenuInforBean) : View.OnClickListener {

    override fun onClick(v: View?) {
        val i = Intent(fragment.activity, FileListActivity::class.java)
        i.putExtra("type", bean.type)
        i.putExtra("title", bean.name)
        fragment.startActivity(i)
    }
}
