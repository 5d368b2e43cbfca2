package com.torneren.android.app.ads_analytics

import androidx.core.os.bundleOf

import com.google.ads.mediation.admob.AdMobAdapter
import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdSize
import com.google.android.gms.ads.doubleclick.PublisherAdRequest
import com.google.android.gms.ads.doubleclick.PublisherAdView
import com.elnefen.magnumapi.network.model.data.Meta
import com.torneren.android.app.application.AppConstants
import com.torneren.android.app.application.HTVActivity
import com.torneren.android.app.utils.kotlinextensions.LOG_TAG

import timber.log.Timber

/**
 * Loads one Ad Manager ad for [meta]'s ad tag (under the app config's ad prefix) at position [pos]
 * of a page of type [pgType]; a slot given no meta takes the screen's.
 */
class AdLoader(
    private val activity: HTVActivity,
    private val adSizes: Array<AdSize>,
    meta: Meta? = null,
    private val pos: String,
    private val pgType: String,
    private val adListener: AdListener
) {
    private val meta: Meta? = meta ?: activity.meta

    /**
     * Starts loading the ad into [recycledAdView], or into a new view, and returns that view; null
     * when the meta has no ad tag to load.
     */
    fun loadNewAdRequest(recycledAdView: PublisherAdView? = null): PublisherAdView? {
        val adTag = meta?.getAdDfpTag().orEmpty()
        if (adTag.isBlank() || adTag == AppConstants.AD_TAG_INHERIT) {
            Timber.tag(LOG_TAG).d("No ad tag: no ad loaded at pos $pos")
            return null
        }
        val appConfig = activity.app.appConfig
        val adUnitId = appConfig?.dfpAdPrefix.orEmpty() + adTag

        val adView = recycledAdView ?: PublisherAdView(activity).apply {
            this.adUnitId = adUnitId
        }
        adView.setAdSizes(*adSizes)
        adView.adListener = adListener

        val request = PublisherAdRequest.Builder().apply {
            addCustomTargeting(ARG_POS, pos)
            addCustomTargeting(ARG_PAGE, pgType)
            appConfig?.sitekey?.let { addCustomTargeting(ARG_SITE, it) }
            meta?.section?.let { addCustomTargeting(ARG_SECT, it) }
            meta?.subsection?.let { addCustomTargeting(ARG_SUB, it) }
            // Restricted data processing for users who opted out of sale.
            activity.app.ccpaRepository.let {
                if (it.shouldCheckConsentStatusInCF() && it.hasUserOptedOutOfSale()) {
                    addNetworkExtrasBundle(AdMobAdapter::class.java, bundleOf(ARG_RDP to 1))
                }
            }
        }.build()

        Timber.tag(LOG_TAG).v("loading ad $adUnitId ${adSizes.getAdSizesAsString()} pos $pos pgtype $pgType")
        adView.loadAd(request)
        return adView
    }
}
