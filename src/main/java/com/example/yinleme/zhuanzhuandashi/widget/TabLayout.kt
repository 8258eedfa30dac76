/*
 * Lays tabs out as equal-width TextViews in a horizontal row and tracks which one is selected. A
 * click on a tab's view and the first addTab both go through select. select recolours the old and
 * new tabs and notifies each registered listener. A listener added after the first addTab misses
 * that first selection.
 */
package com.example.yinleme.zhuanzhuandashi.widget

import android.content.Context
import android.graphics.Typeface
import android.util.AttributeSet
import android.view.Gravity
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.example.yinleme.zhuanzhuandashi.R

/** A row of text tabs, one selected at a time; the first tab added starts selected. */
class TabLayout @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    LinearLayout(context, attrs) {

    private val listeners = mutableListOf<OnTabSelectedListener>()
    private var selected: Tab? = null

    interface OnTabSelectedListener {
        fun onTabSelected(tab: Tab?)
        fun onTabReselected(tab: Tab?)
        fun onTabUnselected(tab: Tab?)
    }

    /**
     * An inner class, so each tab's TextView uses this layout's context and its click handler can
     * reach select.
     */
    inner class Tab {
        internal val view = TextView(context).apply {
            gravity = Gravity.CENTER
            textSize = 15f
            setOnClickListener { select(this@Tab) }
        }

        fun setText(text: CharSequence?): Tab {
            view.text = text
            return this
        }

        fun getText(): CharSequence? = view.text
    }

    init {
        orientation = HORIZONTAL
    }

    fun newTab(): Tab = Tab()

    fun addTab(tab: Tab) {
        // A width of 0 with weight 1 splits the row equally among all the tabs.
        addView(tab.view, LayoutParams(0, LayoutParams.MATCH_PARENT, 1f))
        if (selected == null) select(tab) else paint(tab, false)
    }

    fun addOnTabSelectedListener(listener: OnTabSelectedListener) {
        listeners.add(listener)
    }

    private fun select(tab: Tab) {
        val old = selected
        // Clicking the current tab only reports a reselect; its colours stay as they are.
        if (old == tab) {
            listeners.forEach { it.onTabReselected(tab) }
            return
        }
        selected = tab
        // The old tab's unselect is reported before the new tab's select.
        if (old != null) {
            paint(old, false)
            listeners.forEach { it.onTabUnselected(old) }
        }
        paint(tab, true)
        listeners.forEach { it.onTabSelected(tab) }
    }

    private fun paint(tab: Tab, on: Boolean) {
        tab.view.setTextColor(ContextCompat.getColor(context, if (on) R.color.theme_bg else R.color.color_gray))
        tab.view.typeface = if (on) Typeface.DEFAULT_BOLD else Typeface.DEFAULT
    }
}
