/*
 * Turns a push broadcast carrying a deeplink extra into a NotificationRouterActivity launch, with
 * the deeplink as the intent data and cid copied when present. Broadcasts without a non-blank
 * deeplink are only logged.
 */
package com.torneren.android.app.push

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.net.Uri
import com.torneren.android.app.activity.NotificationRouterActivity
import com.torneren.android.app.application.AppConstants
import com.torneren.android.app.utils.kotlinextensions.LOG_TAG
import timber.log.Timber

/**
 * Opens the app's own deeplink of a tapped Braze push through NotificationRouterActivity.
 */
class HTVAppboyReceiver : BroadcastReceiver() {

    override fun onReceive(context: Context, intent: Intent) {
        val deeplink = intent.getStringExtra(AppConstants.PUSH_DEEPLINK)
        Timber.tag(LOG_TAG).d("onReceive ${intent.action}, deeplink: $deeplink")
        // A null or blank deeplink starts nothing.
        if (deeplink.isNullOrBlank()) {
            return
        }

        val routerIntent = Intent(context, NotificationRouterActivity::class.java).apply {
            data = Uri.parse(deeplink)
            intent.getStringExtra("cid")?.let { putExtra("cid", it) }
            // Starting an activity from a receiver's non-Activity Context requires NEW_TASK.
            addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        }
        context.startActivity(routerIntent)
    }
}
