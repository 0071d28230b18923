package com.lanlatra.basic.web

import android.app.Activity
import android.os.Bundle
import android.webkit.WebView

/**
 * The in-app browser, at route /webbrowser/main: shows the "url" extra.
 */
class WebBrowserActivity : Activity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val webView = WebView(this)
        setContentView(webView)
        webView.loadUrl(intent.getStringExtra("url")!!)
    }
}
