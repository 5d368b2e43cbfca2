package com.torneren.android.app.support

import android.graphics.Bitmap
import android.view.View
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.webkit.WebViewClient
import com.torneren.android.app.utils.Navigator

/**
 * Shows the progress bar while a page loads and the error view when the main page fails.
 * With a page url as content, links load in the WebView; with none (HTML shown from the API),
 * links open in the browser.
 */
class LinkWebViewClient(
        private val content: String,
        private val progressBar: View?,
        private val errorView: View?
) : WebViewClient() {

    override fun shouldOverrideUrlLoading(view: WebView, url: String): Boolean {
        if (content.isBlank()) {
            Navigator.launchBrowser(view.context, url)
            return true
        }
        return false
    }

    override fun onPageStarted(view: WebView, url: String?, favicon: Bitmap?) {
        super.onPageStarted(view, url, favicon)
        progressBar?.visibility = View.VISIBLE
    }

    override fun onPageFinished(view: WebView, url: String?) {
        super.onPageFinished(view, url)
        progressBar?.visibility = View.GONE
    }

    override fun onReceivedError(view: WebView, request: WebResourceRequest, error: WebResourceError) {
        super.onReceivedError(view, request, error)
        if (request.isForMainFrame) {
            progressBar?.visibility = View.GONE
            errorView?.visibility = View.VISIBLE
        }
    }
}
