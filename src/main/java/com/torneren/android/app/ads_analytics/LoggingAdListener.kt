/*
 * Logs every AdListener callback through Timber under one tag. Each message gets an optional
 * ad-name prefix. Load failures are logged at warning level with a readable reason, and the other
 * callbacks are logged at verbose level.
 */
package com.torneren.android.app.ads_analytics

import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdRequest
import com.torneren.android.app.utils.kotlinextensions.LOG_TAG

import timber.log.Timber

/**
 * Basic ad listener that provides logging for each overridden method.
 */
open class LoggingAdListener(val adName: String = "") : AdListener() {

    /**
     * With a blank adName the prefix is empty, so messages start with a space, e.g. " onAdLoaded".
     */
    private val adMessagePrefix:
        String get() = if (adName.isNotBlank()) "$adName ->" else ""

    override fun onAdLoaded() {
        Timber.tag(LOG_TAG).v("$adMessagePrefix onAdLoaded")
    }

    /**
     * This is the only callback logged as a warning rather than verbose.
     */
    override fun onAdFailedToLoad(errorCode: Int) {
        val error = "$adMessagePrefix onAdFailedToLoad: ${getErrorReason(errorCode)}"
        Timber.tag(LOG_TAG).w(error)
    }

    override fun onAdOpened() {
        Timber.tag(LOG_TAG).v("$adMessagePrefix onAdOpened")
    }

    override fun onAdClosed() {
        Timber.tag(LOG_TAG).v("$adMessagePrefix onAdClosed")
    }

    override fun onAdLeftApplication() {
        Timber.tag(LOG_TAG).v("$adMessagePrefix onAdLeftApplication")
    }

    /**
     * Names four AdRequest error codes; any other code, including new ones, maps to "No reason
     * match".
     */
    private fun getErrorReason(errorCode: Int): String {
        return when (errorCode) {
            AdRequest.ERROR_CODE_INTERNAL_ERROR -> "Internal error"
            AdRequest.ERROR_CODE_INVALID_REQUEST -> "Invalid request"
            AdRequest.ERROR_CODE_NETWORK_ERROR -> "Network Error"
            AdRequest.ERROR_CODE_NO_FILL -> "No fill"
            else -> "No reason match"
        }
    }

}
