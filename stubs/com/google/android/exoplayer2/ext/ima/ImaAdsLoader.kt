// Stand-in for ExoPlayer's IMA extension (the ads loader for the Interactive Media Ads SDK), which
// no registry serves at ExoPlayer 2.14.2: it inserts no ads. Its ad request (one per ads id) brings
// no ad back, so on start it does what the real loader does then: it reports an ad playback state
// with no ad groups, so the AdsMediaSource plays its content straight away, and an ad load error
// for all ads.
package com.google.android.exoplayer2.ext.ima

import android.content.Context
import com.google.ads.interactivemedia.v3.api.AdEvent
import com.google.android.exoplayer2.Player
import com.google.android.exoplayer2.source.ads.AdPlaybackState
import com.google.android.exoplayer2.source.ads.AdsLoader
import com.google.android.exoplayer2.source.ads.AdsMediaSource
import com.google.android.exoplayer2.ui.AdViewProvider
import com.google.android.exoplayer2.upstream.DataSpec
import java.io.IOException

class ImaAdsLoader private constructor() : AdsLoader {

    private val requestedAdsIds = mutableSetOf<Any>()

    class Builder(context: Context) {
        fun setMediaLoadTimeoutMs(mediaLoadTimeoutMs: Int): Builder = this

        fun setFocusSkipButtonWhenAvailable(focusSkipButtonWhenAvailable: Boolean): Builder = this

        fun setAdEventListener(adEventListener: AdEvent.AdEventListener): Builder = this

        fun build(): ImaAdsLoader = ImaAdsLoader()
    }

    override fun setPlayer(player: Player?) {
    }

    override fun release() {
    }

    override fun setSupportedContentTypes(vararg contentTypes: Int) {
    }

    override fun start(
        adsMediaSource: AdsMediaSource,
        adTagDataSpec: DataSpec,
        adsId: Any,
        adViewProvider: AdViewProvider,
        eventListener: AdsLoader.EventListener
    ) {
        eventListener.onAdPlaybackState(AdPlaybackState(adsId))
        if (requestedAdsIds.add(adsId)) {
            eventListener.onAdLoadError(AdsMediaSource.AdLoadException.createForAllAds(IOException("No ad in the ad response")), adTagDataSpec)
        }
    }

    override fun stop(adsMediaSource: AdsMediaSource, eventListener: AdsLoader.EventListener) {
    }

    override fun handlePrepareComplete(adsMediaSource: AdsMediaSource, adGroupIndex: Int, adIndexInAdGroup: Int) {
    }

    override fun handlePrepareError(
        adsMediaSource: AdsMediaSource,
        adGroupIndex: Int,
        adIndexInAdGroup: Int,
        exception: IOException
    ) {
    }
}
