/*
 * Context extensions decide whether push, vibration and sound are on, reading system notification
 * channel settings on Android O and later and the app's shared preferences on older versions.
 * Other helpers build the bundled sound Uri, check deep-linkable content types for
 * NotificationCreationRequest.create, and post or cancel notifications.
 */
@file:JvmName("NotificationCreationHelper")

package com.torneren.android.app.utils.notification

import android.app.Notification
import android.app.NotificationManager
import android.content.Context
import android.net.Uri
import android.os.Build
import androidx.core.app.NotificationManagerCompat
import com.torneren.android.app.R
import com.torneren.android.app.utils.SharedPrefsUtils
import java.util.Locale
import timber.log.Timber

const val LOGTAG = "NotifCreationHelper"

fun Context.isPushEnabled(channelId: String): Boolean {
    return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
        if (NotificationChannelsHelper.isPushEnabledForApp(this)) {
            // The App's global notifications setting is enabled, so check the channel's setting
            NotificationChannelsHelper.isPushEnabledForChannel(this, channelId)
        } else {
            // A disabled app-wide setting overrides any channel setting.
            false
        }
    } else {
        SharedPrefsUtils.isPushEnabled()
    }
}

fun Context.isVibrateEnabled(channelId: String): Boolean {
    return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
        NotificationChannelsHelper.isVibrateEnabled(this, channelId)
    } else {
        SharedPrefsUtils.isPushVibrateEnabled()
    }
}

fun Context.isSoundEnabled(channelId: String): Boolean {
    return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
        NotificationChannelsHelper.isSoundEnabled(this, channelId)
    } else {
        SharedPrefsUtils.isPushSoundEnabled()
    }
}

fun Context.getNotificationSoundUri(): Uri? =
    try {
        Uri.parse("android.resource://${packageName}/${R.raw.wha_ding}")
    } catch (e: Exception) {
        // Callers receive null instead of an exception when parsing fails.
        Timber.tag(LOGTAG).e(e, "Failed to get notification sound file Uri.")
        null
    }

fun isContentTypeSupportedByDeeplink(type: String?): Boolean {
    val supportedTypes = listOf("gallery", "article", "listicle", "video", "livevideo")
    // Matching ignores case using Locale.US, so "Video" becomes "video" and passes, while null or
    // "" returns false.
    return !type.isNullOrEmpty() && supportedTypes.contains(type.lowercase(Locale.US))
}

fun Context.dispatchNotification(notification: Notification) {
    // The fixed id 1 means each dispatch replaces the previously shown notification, which
    // cancelNotification(1) would remove.
    NotificationManagerCompat.from(this).notify(1, notification)
}

fun Context.cancelNotification(notifyId: Int) {
    val service = getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
    service.cancel(notifyId)
}
