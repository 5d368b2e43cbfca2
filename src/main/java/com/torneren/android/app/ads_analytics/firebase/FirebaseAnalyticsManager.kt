/*
 * Sends FirebaseEvent values to Firebase Analytics by their names, creating the Firebase instance
 * from the given context only on the first send.
 */
package com.torneren.android.app.ads_analytics.firebase

import android.content.Context
import android.os.Bundle

import com.google.firebase.analytics.FirebaseAnalytics
import com.torneren.android.app.utils.kotlinextensions.LOG_TAG

import timber.log.Timber

class FirebaseAnalyticsManager(private val context: Context) {

    private val firebaseAnalytics by lazy {
        FirebaseAnalytics.getInstance(context)
    }

    fun sendEvent(event: FirebaseEvent) {
        Timber.tag(LOG_TAG).v("Sending FirebaseAnalytics event: ${event.name}")
        // Events carry no parameters, only their name.
        firebaseAnalytics.logEvent(event.name, Bundle())
    }
}
