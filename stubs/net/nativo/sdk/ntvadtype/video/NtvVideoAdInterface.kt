// Stand-in for the Nativo native-ad SDK's video ad view interface, which no registry serves: the
// stand-in SDK serves no ads, so nothing calls an implementation of it.
package net.nativo.sdk.ntvadtype.video

import android.content.Context
import android.view.TextureView
import android.view.View
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import java.util.Date

interface NtvVideoAdInterface {
    fun getLayout(context: Context): Int

    fun bindViews(v: View)

    fun getAdContainerView(): View

    fun getRootView(): View

    fun getTextureView(): TextureView

    fun getPreviewImage(): ImageView

    fun getPlayButton(): ImageView

    fun getRestartButton(): ImageView

    fun getMuteIndicator(): ImageView

    fun getTitleLabel(): TextView

    fun getAuthorLabel(): TextView

    fun getAuthorImageView(): ImageView?

    fun getPreviewTextLabel(): TextView

    fun getDateLabel(): TextView?

    fun getProgressBar(): ProgressBar

    fun getAdChoicesImageView(): ImageView

    fun onVideoEnteredFullscreen()

    fun onVideoExitedFullscreen()

    fun onVideoPlaybackCompleted()

    fun onVideoPlaybackError(err: VideoPlaybackError?)

    fun onVideoPause()

    fun onVideoPlay()

    fun displaySponsoredIndicators(isSponsored: Boolean)

    fun formatDate(date: Date): String
}
