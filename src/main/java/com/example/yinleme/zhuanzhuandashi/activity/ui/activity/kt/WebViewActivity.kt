/*
 * Displays one URL in a WebView with JavaScript enabled and sets the header text from the loaded
 * page's title when loading finishes. The back key steps through the WebView's history before
 * leaving, and the WebView is destroyed before the activity's own teardown runs.
 */
package com.example.yinleme.zhuanzhuandashi.activity.ui.activity.kt

import android.os.Bundle
import android.view.View
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.ImageView
import android.widget.TextView
import com.example.yinleme.zhuanzhuandashi.R
import com.example.yinleme.zhuanzhuandashi.base.BaseActivity
import unnamed.DefaultPresenter
import unnamed.FileFormatUtil

/**
 * Shows the page at the "url" extra: a web address, or "file://..." of a local html file
 * (type "padtohtml", a conversion result, which needs file access).
 */
class WebViewActivity : BaseActivity<DefaultPresenter>() {
    private lateinit var webView: WebView

    override fun createPresenter() = DefaultPresenter()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_web_view)
        // The spacer view is sized to the status bar height so the header starts below the status
        // bar.
        findViewById<View>(R.id.layout_status_height).layoutParams.height = FileFormatUtil.getStatusBarHeight(this)
        findViewById<ImageView>(R.id.activity_web_view_back).setOnClickListener { finish() }
        webView = findViewById(R.id.activity_web_view_webview)
        webView.settings.javaScriptEnabled = true
        // File access is granted only when the caller passes type "padtohtml"; any other or
        // missing type leaves it false.
        webView.settings.allowFileAccess = intent.getStringExtra("type") == "padtohtml"
        webView.webViewClient = object : WebViewClient() {
            override fun onPageFinished(view: WebView, url: String?) {
                // view.title is the document title of the page that just finished, so the header
                // follows each navigation, including back steps.
                findViewById<TextView>(R.id.activity_web_view_title).text = view.title
            }
        }
        webView.loadUrl(intent.getStringExtra("url").toString())
    }

    override fun onBackPressed() {
        if (webView.canGoBack()) webView.goBack() else super.onBackPressed()
    }

    override fun onDestroy() {
        webView.destroy()
        super.onDestroy()
    }
}
