package com.torneren.android.app.chromecast

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.Uri
import com.google.android.gms.cast.MediaInfo
import com.google.android.gms.cast.MediaMetadata
import com.google.android.gms.cast.framework.CastContext
import com.google.android.gms.cast.framework.media.widget.ExpandedControllerActivity
import com.google.android.gms.common.ConnectionResult
import com.google.android.gms.common.GoogleApiAvailability
import com.google.android.gms.common.images.WebImage
import com.elnefen.magnumapi.network.model.content.support.VideoFlavor

object ChromecastUtils {

    /**
     * Casting needs Google Play services; without them (or without a context) there is no cast
     * support and no cast session.
     */
    fun deviceSupportsChromecast(context: Context?): Boolean {
        if (context == null) return false
        return GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(context) == ConnectionResult.SUCCESS
    }

    /**
     * Whether the current cast session is already playing the media at url.
     */
    fun isMediaAlreadyPlayingOnCast(context: Context?, url: String): Boolean {
        if (context == null || !deviceSupportsChromecast(context)) return false
        val castSession = CastContext.getSharedInstance(context).sessionManager.currentCastSession ?: return false
        return castSession.remoteMediaClient?.mediaInfo?.contentId == url
    }

    /**
     * Builds the cast media description of a stream. format is a VideoFlavor format; imageUrl may
     * be null.
     */
    fun buildMediaInfo(context: Context, title: String, subtitle: String, imageUrl: String?, url: String,
                       format: String): MediaInfo {
        val metadata = MediaMetadata(MediaMetadata.MEDIA_TYPE_MOVIE).apply {
            putString(MediaMetadata.KEY_TITLE, title)
            putString(MediaMetadata.KEY_SUBTITLE, subtitle)
            imageUrl?.let { addImage(WebImage(Uri.parse(it))) }
        }
        val contentType = if (format == VideoFlavor.FORMAT_M3U8) "application/x-mpegurl" else "video/mp4"

        return MediaInfo.Builder(url)
                .setStreamType(MediaInfo.STREAM_TYPE_BUFFERED)
                .setContentType(contentType)
                .setMetadata(metadata)
                .build()
    }

    /**
     * Opens the cast framework's expanded controller for the media now playing on the cast device.
     */
    fun launchPlayerActivity(activity: Activity) {
        activity.startActivity(Intent(activity, ExpandedControllerActivity::class.java))
    }
}
