/*
 * Keeps the full generic list type Gson needs to build file records.
 */
package com.example.yinleme.zhuanzhuandashi.activity.ui.activity.kt

import com.example.yinleme.zhuanzhuandashi.bean.FilesListBean
import com.google.gson.reflect.TypeToken

class FilesListTypeToken : TypeToken<List<FilesListBean.Data.mData>>() {
}
