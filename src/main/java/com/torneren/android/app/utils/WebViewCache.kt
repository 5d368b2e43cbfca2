package com.torneren.android.app.utils

import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import com.torneren.android.app.utils.kotlinextensions.children

/**
 * Each view passed to the callback has its first WebView destroyed.
 */
class WebViewCache(maxSize: Int = 30) :
    LRUViewCache<Int>(maxSize, onEntryRemovedAction = { view: View ->
        destroyFirstWebView(view)
    }) {

    companion object {
        /**
         * Finds the first WebView in [rootView] (or [rootView] itself), removes it from
         * [rootView] when it is a child of it, and destroys it.
         */
        fun destroyFirstWebView(rootView: View) {
            val webView = when (rootView) {
                is WebView -> rootView
                is ViewGroup -> rootView.children.firstOrNull { it is WebView }
                else -> null
            } as? WebView

            if (webView != null) {
                // A root that is itself a WebView is destroyed but not removed from its parent.
                if (webView != rootView && rootView is ViewGroup) {
                    rootView.removeView(webView)
                    rootView.refreshDrawableState()
                }
                // Only the first WebView found is destroyed; any others stay alive.
                webView.destroy()
            }
        }
    }


}
