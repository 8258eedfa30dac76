package com.example.yinleme.zhuanzhuandashi.activity.ui.activity.kt

import android.view.View
import android.widget.EditText
import android.widget.RadioButton
import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.example.yinleme.zhuanzhuandashi.R
import com.example.yinleme.zhuanzhuandashi.bean.GuGeTypeBean
import kotlin.jvm.internal.Ref

/**
 * Single-choice grid of the FileListActivity option dialogs: a pick stores the option's code in
 * value. The edit box, when given, shows while the "appoint" (page range) or "-1" (custom colour)
 * option is picked.
 */
open class ShowSelectDialogAdapter(
    list: Ref.ObjectRef<out List<GuGeTypeBean>>,
    private val value: Ref.ObjectRef<String>,
    private val rv: RecyclerView,
    private val edit: EditText? = null
) : BaseQuickAdapter<GuGeTypeBean, BaseViewHolder>(R.layout.item_guge_list, list.element) {

    override fun convert(helper: BaseViewHolder?, item: GuGeTypeBean?) {
        helper!!.setText(R.id.item_guge_list_text, item!!.name)
        val check = helper.getView<RadioButton>(R.id.item_guge_list_check)
        check.isChecked = item.isCheck
        // Only a press that checks the button picks; the isChecked assignment above is not pressed.
        check.setOnCheckedChangeListener { button, isChecked -> if (button.isPressed && isChecked) pick(item) }
        helper.itemView.setOnClickListener { if (!item.isCheck) pick(item) }
    }

    private fun pick(item: GuGeTypeBean) {
        value.element = item.code
        mData.forEach { it.isCheck = it === item }
        edit?.visibility = if (item.code == "appoint" || item.code == "-1") View.VISIBLE else View.GONE
        onPicked()
        if (rv.isComputingLayout) rv.post { notifyDataSetChanged() } else notifyDataSetChanged()
    }

    open fun onPicked() {}
}
