package com.example.yinleme.zhuanzhuandashi.widget

import android.view.View
import android.widget.PopupWindow

/** The app's drop-down popup (sort, type and status menus, merge options). */
class MyPopupWindow(contentView: View, width: Int, height: Int) : PopupWindow(contentView, width, height)
