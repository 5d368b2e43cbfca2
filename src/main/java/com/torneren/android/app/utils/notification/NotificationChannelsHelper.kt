/*
 * Creates the app's general notification channel and reads back app and channel notification
 * settings as the system reports them. The channel queries return false for a channel that does
 * not exist.
 */
package com.torneren.android.app.utils.notification

import android.app.NotificationChannel
import android.app.NotificationManager
import android.content.Context
import android.media.AudioAttributes
import android.os.Build
import androidx.annotation.RequiresApi
import androidx.core.app.NotificationManagerCompat
import com.torneren.android.app.R
import com.torneren.android.app.application.AppConstants

/**
 * Notification channels exist from Android O; callers check the SDK level before using these.
 */
object NotificationChannelsHelper {

    @RequiresApi(Build.VERSION_CODES.O)
    fun createGeneralNotificationChannel(context: Context) {
        // Calling this again with the same id does not reset the sound, lights or vibration the
        // user changed on the existing channel.
        val channel = NotificationChannel(
            AppConstants.GENERAL_NOTIFICATION_CHANNEL,
            context.getString(R.string.notification_channel_general_name),
            NotificationManager.IMPORTANCE_DEFAULT
        )
        channel.enableLights(true)
        channel.enableVibration(true)
        // Without a sound uri, the channel keeps the system's default notification sound.
        context.getNotificationSoundUri()?.let {
            channel.setSound(it, AudioAttributes.Builder()
                .setUsage(AudioAttributes.USAGE_NOTIFICATION)
                .build())
        }
        getNotificationManager(context).createNotificationChannel(channel)
    }

    /**
     * Covers only the app-wide switch; a single channel can still be turned off.
     */
    fun isPushEnabledForApp(context: Context): Boolean =
        NotificationManagerCompat.from(context).areNotificationsEnabled()

    @RequiresApi(Build.VERSION_CODES.O)
    fun isPushEnabledForChannel(context: Context, channelId: String): Boolean {
        val channel = getChannel(context, channelId) ?: return false
        // IMPORTANCE_NONE is how the system reports a channel the user switched off.
        return channel.importance != NotificationManager.IMPORTANCE_NONE
    }

    @RequiresApi(Build.VERSION_CODES.O)
    fun isVibrateEnabled(context: Context, channelId: String): Boolean =
        getChannel(context, channelId)?.shouldVibrate() ?: false

    /**
     * A channel whose sound is null counts as silent.
     */
    @RequiresApi(Build.VERSION_CODES.O)
    fun isSoundEnabled(context: Context, channelId: String): Boolean =
        getChannel(context, channelId)?.sound != null

    @RequiresApi(Build.VERSION_CODES.O)
    private fun getChannel(context: Context, channelId: String): NotificationChannel? =
        getNotificationManager(context).getNotificationChannel(channelId)

    private fun getNotificationManager(context: Context): NotificationManager =
        context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
}
