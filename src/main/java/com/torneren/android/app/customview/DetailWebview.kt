/*
 * Renders HTML snippets in a WebView and can send tapped links out to an external browser. All
 * four constructors apply the same setup: a client that checks shouldOverrideUrlLoading on each
 * navigation, settings for JavaScript, DOM storage, geolocation and mixed content, and third-party
 * cookies. renderContent picks a base URL by looking for substrings in the markup. It also sets
 * hasScroll, which onTouchEvent then uses to keep parent views from taking over drags. onPause and
 * onResume keep the paused flag that isPaused reports.
 */
package com.torneren.android.app.customview

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import android.webkit.CookieManager
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient
import com.torneren.android.app.utils.Navigator

class DetailWebview: WebView  {

    /**
     * Set only in onPause and onResume, after the super call, and read back by isPaused.
     */
    private var paused = false
    /**
     * Each renderContent call resets this to false, and it becomes true when the markup contains
     * scrolling="yes". It is read again on every touch event.
     */
    var hasScroll = false
    /**
     * Read when each navigation happens, so changing it after construction affects later link
     * taps. While false, links load inside this view.
     */
    var shouldOverrideUrlLoading = false

    constructor(context: Context): super(context) {
        // Returning true after launchBrowser stops the WebView from loading the URL itself.
        // Returning false lets it navigate in place.
        webViewClient = object : WebViewClient() {
            override fun shouldOverrideUrlLoading(view: WebView, url: String): Boolean {
                if(shouldOverrideUrlLoading) {
                    Navigator.launchBrowser(context, url)
                    return true
                }
                return false
            }
        }
        // File and content access are allowed, but pages loaded from file URLs cannot read other
        // files or reach other origins.
        settings.apply {
            allowFileAccess = true
            allowContentAccess = true
            domStorageEnabled = true
            javaScriptCanOpenWindowsAutomatically = true
            setGeolocationEnabled(true)
            allowFileAccessFromFileURLs = false
            allowUniversalAccessFromFileURLs = false
            mixedContentMode = WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE
            // If enabling JavaScript throws, the stack trace is printed and construction continues
            // with the settings above already applied.
            try {
                javaScriptEnabled = true
            }catch (ex: Exception) {
                ex.printStackTrace()
            }
        }
        CookieManager.getInstance().setAcceptThirdPartyCookies(this, true)
    }
    /**
     * Repeats the first constructor's setup exactly, so any change to the setup must be made in
     * all four constructors.
     */
    constructor(context: Context, attrs: AttributeSet?): super(context, attrs) {
        webViewClient = object : WebViewClient() {
            override fun shouldOverrideUrlLoading(view: WebView, url: String): Boolean {
                if(shouldOverrideUrlLoading) {
                    Navigator.launchBrowser(context, url)
                    return true
                }
                return false
            }
        }
        settings.apply {
            allowFileAccess = true
            allowContentAccess = true
            domStorageEnabled = true
            javaScriptCanOpenWindowsAutomatically = true
            setGeolocationEnabled(true)
            allowFileAccessFromFileURLs = false
            allowUniversalAccessFromFileURLs = false
            mixedContentMode = WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE
            try {
                javaScriptEnabled = true
            }catch (ex: Exception) {
                ex.printStackTrace()
            }
        }
        CookieManager.getInstance().setAcceptThirdPartyCookies(this, true)
    }
    /**
     * Same setup as the other constructors.
     */
    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int):
            super(context, attrs, defStyleAttr) {
        webViewClient = object : WebViewClient() {
            override fun shouldOverrideUrlLoading(view: WebView, url: String): Boolean {
                if(shouldOverrideUrlLoading) {
                    Navigator.launchBrowser(context, url)
                    return true
                }
                return false
            }
        }
        settings.apply {
            allowFileAccess = true
            allowContentAccess = true
            domStorageEnabled = true
            javaScriptCanOpenWindowsAutomatically = true
            setGeolocationEnabled(true)
            allowFileAccessFromFileURLs = false
            allowUniversalAccessFromFileURLs = false
            mixedContentMode = WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE
            try {
                javaScriptEnabled = true
            }catch (ex: Exception) {
                ex.printStackTrace()
            }
        }
        CookieManager.getInstance().setAcceptThirdPartyCookies(this, true)
    }
    /**
     * Same setup as the other constructors.
     */
    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int, defStyleRes: Int):
            super(context, attrs, defStyleAttr, defStyleRes) {
        webViewClient = object : WebViewClient() {
            override fun shouldOverrideUrlLoading(view: WebView, url: String): Boolean {
                if(shouldOverrideUrlLoading) {
                    Navigator.launchBrowser(context, url)
                    return true
                }
                return false
            }
        }
        settings.apply {
            allowFileAccess = true
            allowContentAccess = true
            domStorageEnabled = true
            javaScriptCanOpenWindowsAutomatically = true
            setGeolocationEnabled(true)
            allowFileAccessFromFileURLs = false
            allowUniversalAccessFromFileURLs = false
            mixedContentMode = WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE
            try {
                javaScriptEnabled = true
            }catch (ex: Exception) {
                ex.printStackTrace()
            }
        }
        CookieManager.getInstance().setAcceptThirdPartyCookies(this, true)
    }

    override fun isPaused(): Boolean {
        return paused
    }

    /**
     * Runs before super on every touch. While hasScroll is true, parents are asked not to
     * intercept, so content that scrolls inside the page gets the drag. While it is false, parents
     * may intercept again.
     */
    override fun onTouchEvent(event: MotionEvent?): Boolean {
        requestDisallowInterceptTouchEvent(hasScroll)
        return super.onTouchEvent(event)
    }

    override fun onPause() {
        super.onPause()
        paused = true
    }

    override fun onResume() {
        super.onResume()
        paused = false
    }

    fun renderContent(html: String) {
        var url: String? = null
        hasScroll = false
        if (html.isBlank()) {
            loadUrl("about:blank")
        } else {
            // Embeds from these services need their origin as base URL
            url = when {
                html.contains(INSTAGRAM) -> BASE_URL_INSTAGRAM
                html.contains(FACEBOOK) -> BASE_URL_FACEBOOK
                else -> null
            }
            // This only matches the double-quoted form exactly; scrolling='yes' or extra spaces
            // leave hasScroll false.
            if(html.contains("scrolling=\"yes\"")) {
                hasScroll = true
            }
            // The data is decoded as UTF-8, and the history URL is null.
            loadDataWithBaseURL(url, html, "text/html", "UTF-8", null)
        }
    }

    /**
     * INSTAGRAM and FACEBOOK are the substrings renderContent searches for; the BASE_URL values
     * are the matching base URLs.
     */
    companion object {
        private const val BASE_URL_INSTAGRAM = "https://www.instagram.com"
        private const val BASE_URL_FACEBOOK = "https://www.facebook.com"
        private const val INSTAGRAM = "instagram"
        private const val FACEBOOK = "facebook"
    }
}
