/*
 * Turns a NotificationCreationRequest into a posted system notification and, when one of the app's
 * activities is in front, an in-app banner. showNotificationIfSettingsAllow is the entry point: it
 * drops the request when push is off for its channel or the current time is in the quiet range,
 * and otherwise launches showNotification in GlobalScope. showNotification downloads the optional
 * image while it builds the click Intent and its back-stack PendingIntent, then builds the
 * notification with the awaited bitmap, dispatches it, and hands the same Intent to
 * dispatchAppBanner. Per-channel sound and vibration settings are applied to the notification only
 * below Android O.
 */
package com.torneren.android.app.utils.notification

import android.app.Notification
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.net.Uri
import android.os.Build

import androidx.core.app.NotificationCompat
import androidx.core.app.TaskStackBuilder

import com.torneren.android.app.R
import com.torneren.android.app.activity.NotificationRouterActivity
import com.torneren.android.app.utils.Foreground
import com.torneren.android.app.utils.HtvDateUtils
import com.torneren.android.app.utils.ImageDownloader
import com.torneren.android.app.utils.ImageUtils

import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.async
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.launch

class NotificationCreator(val context: Context): INotificationCreator{
    override fun showNotificationIfSettingsAllow(notificationRequest: NotificationCreationRequest) {
        // The channel push check runs first and the quiet-time check second, both on the calling
        // thread; either early return means neither the notification nor the banner is shown.
        if(!context.isPushEnabled(notificationRequest.channelId)){
            return
        }
        if (HtvDateUtils.isInQuietTimeRange()) return
        // GlobalScope lets the caller return at once, and the launched work is not cancelled along
        // with the caller.
        GlobalScope.launch{
            showNotification(notificationRequest)
        }
    }

     internal suspend fun showNotification(notificationRequest: NotificationCreationRequest) = coroutineScope<Unit>{
        // The download runs alongside the intent creation below, and await suspends until it
        // finishes; a null bitmap selects the text-only style in buildNotification.
        val imageBitmap = async {
            getBitmap(notificationRequest.imageUrl)
        }
        val (onClickIntent, pendingIntent) = getIntentAndPendingIntent(context, notificationRequest)
        val notification = buildNotification(context, notificationRequest, imageBitmap.await(), pendingIntent)
        context.dispatchNotification(notification)
        // The banner is dispatched after the system notification and receives the plain Intent,
        // not the PendingIntent.
        dispatchAppBanner(notificationRequest,onClickIntent)
    }

    internal suspend fun getBitmap(imageUrl: String?): Bitmap?{
        // A null, empty or whitespace-only URL skips the download, and a null download result also
        // yields null, so resizing only runs on a real bitmap.
        if (imageUrl.isNullOrBlank()) return null
        return ImageDownloader().getAsBitmap(imageUrl)?.let {
            ImageUtils.resizeBitmapToFitNotification(context, it)
        }
    }

   internal fun buildNotification(context: Context, notificationRequest : NotificationCreationRequest,
                          imageBitmap: Bitmap?, pendingIntent: PendingIntent): Notification {
        // Example: a title of null or "   " falls back to the app name, while "Goal" is used as
        // given.
        val titleText: String =
                if (notificationRequest.title!=null && notificationRequest.title.isNotBlank()) notificationRequest.title
                else context.getString(R.string.app_name)

        val notificationBuilder = NotificationCompat.Builder(context, notificationRequest.channelId)
                .setSmallIcon(R.drawable.icon_status_lollipop)
                .setContentTitle(titleText)
                .setContentText(notificationRequest.message)
                .setContentIntent(pendingIntent)
                .setAutoCancel(true)
        val wearableExtender = NotificationCompat.WearableExtender()
        // Without an image, the wearable gets a background resource and the phone shows the full
        // message as big text. With an image, the picture is shown with the message as its summary
        // and the wearable extender gets no background.
        if (imageBitmap == null) {
            wearableExtender.setBackground(
                    BitmapFactory.decodeResource(context.resources, R.drawable.wear_notification_bg))
            notificationBuilder.setStyle(NotificationCompat.BigTextStyle().bigText(notificationRequest.message))
        } else {
            notificationBuilder.setStyle(
                    NotificationCompat.BigPictureStyle()
                            .setSummaryText(notificationRequest.message)
                            .bigPicture(imageBitmap))
        }

        notificationBuilder.extend(wearableExtender)
        // On O and later the platform takes sound, lights and vibration from the notification
        // channel and ignores these builder settings, so they are only set on older versions.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            var soundUri = context.getNotificationSoundUri()
            if (soundUri != null) {
                // Sound is set only when a URI exists and the channel's sound setting allows it;
                // otherwise the notification plays no sound.
                if (!(context.isSoundEnabled(notificationRequest.channelId))) {
                    soundUri = null
                }
                if (soundUri != null) {
                    notificationBuilder.setSound(soundUri)
                }
            }
            // Lights are always on, and vibration is OR-ed in when enabled, giving DEFAULT_LIGHTS
            // | DEFAULT_VIBRATE.
            var defaults = Notification.DEFAULT_LIGHTS
            if (context.isVibrateEnabled(notificationRequest.channelId)) {
                defaults = defaults or Notification.DEFAULT_VIBRATE
            }
            notificationBuilder.setDefaults(defaults)
        }
        return notificationBuilder.build()
    }

    internal fun getIntentAndPendingIntent(context: Context, notificationRequest: NotificationCreationRequest):Pair<Intent,PendingIntent> {
        var onClickIntent = Intent(context, NotificationRouterActivity::class.java)
        onClickIntent.data = Uri.parse(notificationRequest.deeplink)
        if(notificationRequest.campaignId!=null && notificationRequest.campaignId.isNotEmpty()) {
            // The campaign id is attached as the "cid" extra only when it is non-null and
            // non-empty.
            onClickIntent.putExtra("cid", notificationRequest.campaignId)
        }
        // toInt keeps the low 32 bits of the millisecond clock, so successive notifications
        // normally get different request codes and FLAG_UPDATE_CURRENT does not overwrite an
        // earlier notification's extras.
        val requestCode = System.currentTimeMillis().toInt()
        val stackBuilder = TaskStackBuilder.create(context)
        // Adds the back stack
        stackBuilder.addParentStack(NotificationRouterActivity::class.java)
        // Adds the Intent to the top of the stack
        stackBuilder.addNextIntent(onClickIntent)
        // Gets a PendingIntent containing the entire back stack
        val resultPendingIntent: PendingIntent = stackBuilder.getPendingIntent(requestCode, PendingIntent.FLAG_UPDATE_CURRENT)!!
        // The PendingIntent goes to the system notification and the raw Intent to the in-app
        // banner.
        return Pair(onClickIntent,resultPendingIntent)
    }

    /**
     * Builds the same layout as buildNotification, but on the fixed "notif_chan_general" channel.
     * It always uses the app name as the title, treats a null message as an empty string, and
     * reads sound and vibration settings from that channel.
     */
    private fun getHtvPushNotification(context: Context, message: String?,
                                       pendingIntent: PendingIntent, image: Bitmap?): Notification {
        val builder = NotificationCompat.Builder(context, "notif_chan_general")
                .setSmallIcon(R.drawable.icon_status_lollipop)
                .setContentTitle(context.getString(R.string.app_name))
                .setContentText(message ?: "")
                .setContentIntent(pendingIntent)
                .setAutoCancel(true)
        val wearableExtender = NotificationCompat.WearableExtender()
        if (image == null) {
            wearableExtender.background = BitmapFactory.decodeResource(context.resources, R.drawable.wear_notification_bg)
            builder.setStyle(NotificationCompat.BigTextStyle().bigText(message ?: ""))
        } else {
            builder.setStyle(NotificationCompat.BigPictureStyle()
                    .setSummaryText(message ?: "")
                    .bigPicture(image))
        }

        builder.extend(wearableExtender)
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            var soundUri = context.getNotificationSoundUri()
            if (soundUri != null) {
                if (!context.isSoundEnabled("notif_chan_general")) {
                    soundUri = null
                }
                if (soundUri != null) {
                    builder.setSound(soundUri)
                }
            }
            var defaults: Int
            defaults = NotificationCompat.DEFAULT_LIGHTS
            if (context.isVibrateEnabled("notif_chan_general")) {
                defaults = defaults or NotificationCompat.DEFAULT_VIBRATE
            }
            builder.setDefaults(defaults)
        }
        return builder.build()
    }

    internal fun dispatchAppBanner(notificationRequest: NotificationCreationRequest, onClickIntent: Intent){
        // A banner appears only when an active activity exists, it is showing, and Foreground
        // reports the app in the foreground; otherwise only the system notification remains.
        val activity = Foreground.activeActivity
        activity?.let {
            if (it.isShowing) {
                if (Foreground.isForeground) {
                    it.showInAppPushBanner(notificationRequest.snackBarTitle,notificationRequest.message, onClickIntent)
                }
            }
        }
    }
}
