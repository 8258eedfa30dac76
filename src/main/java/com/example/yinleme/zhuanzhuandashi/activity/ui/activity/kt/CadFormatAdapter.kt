package com.example.yinleme.zhuanzhuandashi.activity.ui.activity.kt

import androidx.recyclerview.widget.RecyclerView
import com.example.yinleme.zhuanzhuandashi.bean.GuGeTypeBean
import kotlin.jvm.internal.Ref

/**
 * The DWG/DXF grid of the CAD option dialogs. A pick swaps the version grid: DWG lists versions,
 * DXF allVersions (with the older releases), first one checked; the version goes back to "0".
 */
class CadFormatAdapter(
    formats: Ref.ObjectRef<MutableList<GuGeTypeBean>>,
    private val format: Ref.ObjectRef<String>,
    rv: RecyclerView,
    private val version: Ref.ObjectRef<String>,
    private val shownVersions: Ref.ObjectRef<MutableList<GuGeTypeBean>>,
    private val versions: Ref.ObjectRef<MutableList<GuGeTypeBean>>,
    private val versionAdapter: Ref.ObjectRef<ShowSelectDialogAdapter>,
    private val allVersions: Ref.ObjectRef<MutableList<GuGeTypeBean>>
) : ShowSelectDialogAdapter(formats, format, rv) {

    override fun onPicked() {
        version.element = "0"
        shownVersions.element = if (format.element == "dwg") versions.element else allVersions.element
        shownVersions.element.forEachIndexed { index, bean -> bean.isCheck = index == 0 }
        versionAdapter.element.setNewData(shownVersions.element)
    }
}
