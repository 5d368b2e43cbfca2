/*
 * Shows a bottom adhesion ad inside a fragment and picks its layout by the type of the host
 * activity. Each onStart launches a main-thread coroutine that checks the host HTVActivity every
 * 250 ms until its meta exists and getAdDfpTag() is not "inherit". It then clears the container
 * and adds a newly requested PublisherAdView. onStop cancels that job and destroys the ad views in
 * the container. The ad position comes from the fragment arguments and defaults to "1".
 */
package com.torneren.android.app.ads_analytics

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.core.os.bundleOf

import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdSize
import com.google.android.gms.ads.doubleclick.PublisherAdView
import com.torneren.android.app.R
import com.torneren.android.app.application.HTVActivity
import com.torneren.android.app.application.HTVFragment
import com.torneren.android.app.feed.BaseFeedActivity
import com.torneren.android.app.feed.main.MainActivity
import com.torneren.android.app.utils.kotlinextensions.LOG_TAG
import com.torneren.android.app.utils.kotlinextensions.inflate

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.yield

import timber.log.Timber

class MobileAdhesionAdFrag : HTVFragment() {

    private lateinit var pos: String
    private lateinit var adContainer: ViewGroup
    /**
     * Holds the latest wait-or-load coroutine. Each re-check replaces it, so onStop cancels the
     * newest attempt.
     */
    private var loadAdJob: Job? = null
    private var adView: PublisherAdView? = null
    /**
     * Top padding, applied only when a non-BANNER ad loads inside a BaseFeedActivity.
     */
    private var paddingTop: Int = 0

    private val parentActivity: HTVActivity?
        get() = activity as? HTVActivity

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        paddingTop = requireContext().resources.getDimensionPixelSize(R.dimen.feed_unit_top_ad_padding)
        // Falls back to position "1" when arguments are missing or lack the key, matching
        // newInstance's default.
        pos = arguments?.getString(POS_ARG) ?: "1"
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val layoutResourceId = activity.let {
            if (it is BaseFeedActivity) {
                R.layout.frag_mobile_adhesion_ad_feed_and_detail
            } else {
                R.layout.frag_mobile_adhesion_ad
            }
        }
        return container?.inflate(layoutResourceId)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        adContainer = view.findViewById(R.id.adContainer)
    }

    override fun onStart() {
        super.onStart()
        loadAdIfMetaIsReady()
    }

    override fun onStop() {
        Timber.tag(LOG_TAG).d("cancelling ad loads and destroying ad views.")
        adView = null
        // Cancelling before destroying the views stops a pending check from adding an ad after
        // teardown.
        loadAdJob?.cancel()
        loadAdJob = null
        destroyAllPublisherAdViews(adContainer)
        super.onStop()
    }

    fun loadAdIfMetaIsReady() {
        loadAdJob = launch(Dispatchers.Main) {
            // Suspends once so the activity check runs after the current main-thread work rather
            // than inline with the caller.
            yield()
            val activity = parentActivity ?: return@launch
            if (activity.isFinishing) return@launch
            Timber.tag(this@MobileAdhesionAdFrag.LOG_TAG).d("loadAd()")
            // While meta is null or its tag is still "inherit", waits 250 ms and launches a fresh
            // check; the current coroutine then ends.
            if (activity.meta == null || activity.meta!!.getAdDfpTag() == "inherit") {
                Timber.tag(this@MobileAdhesionAdFrag.LOG_TAG).d("Waiting for new Meta.")
                delay(MILLISECONDS_DELAY_WHEN_META_NOT_READY)
                loadAdIfMetaIsReady()
            } else {
                Timber.tag(this@MobileAdhesionAdFrag.LOG_TAG).d("Meta is ready. Trying to load new ad.")
                loadAd()
            }
        }
    }

    private fun loadAd() {
        // Clears any earlier ad views so the container holds at most the new one.
        destroyAllPublisherAdViews(adContainer)
        parentActivity?.let {
            loadNewAdView(it)
        }
    }

    private fun loadNewAdView(htvActivity: HTVActivity) {
        val pgtype = getPgTypeForActivity(htvActivity)
        Timber.tag(htvActivity.LOG_TAG)
            .v("buildAdLoaderInstance. activity = ${htvActivity.LOG_TAG} pgtype = $pgtype")
        // Only MainActivity also accepts AdSize.FLUID on top of the BOTTOM_BANNER sizes.
        val adSizes: Array<AdSize> = if (this@MobileAdhesionAdFrag.activity is MainActivity) {
            BOTTOM_BANNER + AdSize.FLUID
        } else {
            BOTTOM_BANNER
        }
        val listener: AdListener = getAdListenerInstance { isLoaded ->
            Timber.tag(LOG_TAG).d("Ad loaded with success: $isLoaded")
            // Padding is adjusted only in BaseFeedActivity hosts, which use the feed-and-detail
            // layout.
            if (this@MobileAdhesionAdFrag.activity !is BaseFeedActivity) {
                return@getAdListenerInstance
            }
            // For example, a loaded ad of another size gets paddingTop, while a BANNER ad or a
            // failed load sets the top padding to 0.
            val isSmallBanner = (adView?.adSize == AdSize.BANNER)
            adContainer.setPadding(
                adContainer.paddingLeft,
                if (isLoaded && !isSmallBanner) paddingTop else 0,
                adContainer.paddingRight,
                adContainer.paddingBottom
            )
        }
        val loadedAdView = AdLoader(
            htvActivity,
            adSizes,
            pos = pos,
            pgType = pgtype,
            adListener = listener
        ).loadNewAdRequest()
        // When loadNewAdRequest returns null, no view is added and no screen-view analytics are
        // sent.
        loadedAdView?.let {
            adView = it
            htvActivity.sendScreenViewAnalytics()
            adContainer.addView(it)
            adContainer.invalidate()
        }
    }

    companion object {
        private const val MILLISECONDS_DELAY_WHEN_META_NOT_READY = 250L
        private const val POS_ARG = "posArg"

        /**
         * JvmOverloads also gives Java callers a no-argument newInstance that uses position "1".
         */
        @JvmStatic
        @JvmOverloads
        fun newInstance(pos: String = "1"): MobileAdhesionAdFrag {
            return MobileAdhesionAdFrag().apply {
                arguments = bundleOf(POS_ARG to pos)
            }
        }
    }
}
