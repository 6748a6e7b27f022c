// Stand-in for the maker's base library (not served by any registry): the page viewer for the user agreement and privacy policy.
package com.feisukj.base

import android.app.Activity
import android.os.Bundle
import android.view.Gravity
import android.view.ViewGroup.LayoutParams.MATCH_PARENT
import android.webkit.WebView
import android.widget.LinearLayout
import android.widget.TextView

class WebViewActivity : Activity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val privacy = intent.getIntExtra("type_key", 0) == 1
        val bar = LinearLayout(this).apply { gravity = Gravity.CENTER_VERTICAL }
        bar.addView(TextView(this).apply {
            text = "返回"
            setPadding(40, 40, 40, 40)
            setOnClickListener { finish() }
        })
        bar.addView(TextView(this).apply {
            text = if (privacy) "隐私政策" else "用户协议"
            textSize = 18f
        })
        val webView = WebView(this)
        webView.loadUrl(if (privacy) PRIVACY_URL else AGREEMENT_URL)
        setContentView(LinearLayout(this).apply {
            orientation = LinearLayout.VERTICAL
            addView(bar)
            addView(webView, LinearLayout.LayoutParams(MATCH_PARENT, MATCH_PARENT))
        })
    }

    companion object {
        const val AGREEMENT_URL = "https://example.com/agreement"
        const val PRIVACY_URL = "https://example.com/privacy"
    }
}
