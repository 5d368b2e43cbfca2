/*
 * Builds an Amazon video ad request sized to the screen, with a CCPA privacy setting when one is
 * produced, waits for the ad callback, and passes the returned custom params with the ad tag URL
 * to formatAdTagCustParams. fetch runs buildRequest and then loadAdParams in that order. Any
 * exception along the way, including an ad failure, makes it return the URL unchanged.
 */
package com.torneren.android.app.videoplayer

import android.content.Context
import com.amazon.device.ads.AdError
import com.amazon.device.ads.DTBAdCallback
import com.amazon.device.ads.DTBAdRequest
import com.amazon.device.ads.DTBAdResponse
import com.amazon.device.ads.DTBAdSize
import com.torneren.android.app.R
import com.torneren.android.app.ads_analytics.createJsonObjectWithCCPAPrivacyString
import com.torneren.android.app.ads_analytics.formatAdTagCustParams
import com.torneren.android.app.application.Application
import com.torneren.android.app.support.DataContext
import com.torneren.android.app.utils.kotlinextensions.LOG_TAG
import timber.log.Timber
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException
import kotlin.coroutines.suspendCoroutine

/**
 * This class will asynchronously attempt to retrieve video ad params from Amazon
 * and add them to the custom params of the given ad tag.
 *
 * Example usage:
 * val adTag = AmazonPrerollParamsFetcher(context).fetch(adTagUrl)
 *
 */
class AmazonPrerollParamsFetcher(val context: Context?) {
    /**
     * Read when the object is constructed, so Application.INSTANCE must already be set up by then.
     */
    private val ccpaRepository = Application.INSTANCE.ccpaRepository

    suspend fun fetch(adTagUrl: String?): String? {
        try {
            val adRequest = buildRequest()
            // Suspends until the ad SDK calls back; an onFailure arrives here as an exception and
            // is swallowed by the catch below.
            val amazonParams = loadAdParams(adRequest)
            return formatAdTagCustParams(adTagUrl, amazonParams)
        } catch (ignored: Exception) {
            // On any failure the ad tag is returned unchanged
        }

        return adTagUrl
    }

    private fun buildRequest(): DTBAdRequest {
        // The video slot id comes from resources and is null when context is null.
        val adSize = DTBAdSize.DTBVideo(DataContext.screenWidth, DataContext.screenHeight, context?.getString(R.string.amazon_slot_video))
        val pubSettings = createJsonObjectWithCCPAPrivacyString(
                ccpaRepository.shouldCheckConsentStatusInCF(), ccpaRepository.hasUserOptedOutOfSale())
        // Attached only when the helper returns a non-null object; otherwise the size keeps its
        // default settings.
        pubSettings?.apply { adSize.pubSettings = this }
        return DTBAdRequest().apply {
            setSizes(adSize)
        }
    }

    /**
     * Turns the callback API into a suspend call. onSuccess resumes with the default video custom
     * params and onFailure resumes with an exception, so each request resumes the continuation
     * once.
     */
    private suspend fun loadAdParams(adRequest: DTBAdRequest): Map<String, String> = suspendCoroutine { continuation ->
        adRequest.loadAd(object : DTBAdCallback {
            override fun onSuccess(dtbAdResponse: DTBAdResponse) {
                val custParams = dtbAdResponse.defaultVideoAdsRequestCustomParams
                Timber.tag(LOG_TAG).d("cust params: $custParams")
                continuation.resume(custParams)
            }

            override fun onFailure(adError: AdError) {
                val exception = Exception("Failed to get the video ad from Amazon: " + adError.message)
                exception.printStackTrace()
                continuation.resumeWithException(exception)

            }
        })
    }
}
