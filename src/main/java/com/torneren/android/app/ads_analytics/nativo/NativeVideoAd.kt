/*
 * Implements the Nativo video ad interface by giving the SDK a layout resource and the views
 * inside it. getLayout names the layout, bindViews looks up each view in the view it is handed and
 * stores it, and the getters then return those stored views. Every getter and
 * displaySponsoredIndicators reads lateinit fields, so bindViews must run first or Kotlin throws
 * UninitializedPropertyAccessException.
 */
package com.torneren.android.app.ads_analytics.nativo

import android.content.Context
import android.view.TextureView
import android.view.View
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView

import com.elnefen.android.wptz.R
import com.torneren.android.app.utils.HtvDateUtils

import java.util.Date

import net.nativo.sdk.ntvadtype.video.NtvVideoAdInterface
import net.nativo.sdk.ntvadtype.video.VideoPlaybackError


class NativeVideoAd : NtvVideoAdInterface {
    private lateinit var adContainerView: View
    /**
     * Set to the view found by the texture view container id, and returned by getRootView, so the
     * SDK's root view is that inner view rather than the view passed to bindViews.
     */
    private lateinit var layout: View
    private lateinit var textureView: TextureView
    private lateinit var previewImage: ImageView
    private lateinit var nativoVideoPreviewTextTV: TextView
    private lateinit var playButton: ImageView
    private lateinit var restartButton: ImageView
    private lateinit var muteIV: ImageView
    private lateinit var titleLabel: TextView
    private lateinit var authorLabel: TextView
    /**
     * Only displaySponsoredIndicators uses this view, and no getter exposes it.
     */
    private lateinit var sponsoredIndicator: View
    private lateinit var progressBar: ProgressBar
    private lateinit var adChoicesIV: ImageView

    override fun getAdContainerView(): View = adContainerView

    override fun getRootView(): View = layout

    override fun getTextureView(): TextureView = textureView

    override fun getPreviewImage(): ImageView = previewImage

    override fun getPlayButton(): ImageView = playButton

    override fun getRestartButton(): ImageView = restartButton

    override fun getMuteIndicator(): ImageView = muteIV

    override fun getTitleLabel(): TextView = titleLabel

    override fun getAuthorLabel(): TextView = authorLabel

    /**
     * The layout binds no author image view and no date label, so both getters return null.
     */
    override fun getAuthorImageView(): ImageView? = null

    override fun getPreviewTextLabel(): TextView = nativoVideoPreviewTextTV

    override fun getDateLabel(): TextView? = null

    override fun getProgressBar(): ProgressBar = progressBar

    override fun getAdChoicesImageView(): ImageView = adChoicesIV

    /**
     * The layout comes from the app's R class, while bindViews reads the container id from the
     * station's R class, so the inflated layout must carry ids from both.
     */
    override fun getLayout(context: Context): Int {
        return com.torneren.android.app.R.layout.nativo_video_ad
    }

    override fun bindViews(v: View) {
        // The view passed in is kept as the ad container, and every lookup below searches inside
        // it.
        adContainerView = v

        // The container id comes from the station's R class, the other ids from the app's
        layout = v.findViewById(R.id.nativoVideoTextureView_container)

        textureView = v.findViewById(com.torneren.android.app.R.id.nativoVideoTextureView)
        previewImage = v.findViewById(com.torneren.android.app.R.id.nativoVideoPreviewIV)
        nativoVideoPreviewTextTV = v.findViewById(com.torneren.android.app.R.id.nativoVideoPreviewTextTV)
        playButton = v.findViewById(com.torneren.android.app.R.id.nativoVideoPlayIV)
        restartButton = v.findViewById(com.torneren.android.app.R.id.nativoVideoRestartIV)
        titleLabel = v.findViewById(com.torneren.android.app.R.id.nativoVideoTitle)
        authorLabel = v.findViewById(com.torneren.android.app.R.id.nativoVideoAuthorNameTV)
        sponsoredIndicator = v.findViewById(com.torneren.android.app.R.id.nativoVideoSponsoredIndicator)
        progressBar = v.findViewById(com.torneren.android.app.R.id.nativoVideoTextureView_progress_bar)
        muteIV = v.findViewById(com.torneren.android.app.R.id.nativoVideoMuteIV)
        adChoicesIV = v.findViewById(com.torneren.android.app.R.id.nativoVideoAdChoicesIV)
    }

    /**
     * The fullscreen, playback and error callbacks are left empty, so this class keeps no playback
     * state.
     */
    override fun onVideoEnteredFullscreen() {

    }

    override fun onVideoExitedFullscreen() {

    }

    override fun onVideoPlaybackCompleted() {

    }

    override fun onVideoPlaybackError(err: VideoPlaybackError?) {

    }

    override fun onVideoPause() {

    }

    override fun onVideoPlay() {

    }

    /**
     * A false argument leaves the indicator in whatever state the layout or an earlier call gave
     * it.
     */
    override fun displaySponsoredIndicators(isSponsored: Boolean) {
        if (isSponsored) {
            sponsoredIndicator.visibility = View.VISIBLE
        }
    }

    override fun formatDate(date: Date): String {
        return HtvDateUtils.getMonthDayYearDate(date, null)
    }

}
