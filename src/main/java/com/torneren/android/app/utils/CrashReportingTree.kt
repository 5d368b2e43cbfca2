package com.torneren.android.app.utils

import android.util.Log
import com.google.firebase.FirebaseApp
import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.torneren.android.app.application.Application
import timber.log.Timber

/**
 * Sends warnings and errors to Crashlytics as log lines, and the exceptions they carry as non-fatal
 * reports; verbose, debug and info lines go nowhere. Until Firebase has started (its start-up
 * provider runs before the Application on a device) there is nowhere to send them.
 */
class CrashReportingTree : Timber.Tree() {
    override fun log(priority: Int, tag: String?, message: String, t: Throwable?) {
        if (priority < Log.WARN || FirebaseApp.getApps(Application.INSTANCE).isEmpty()) {
            return
        }
        val crashlytics = FirebaseCrashlytics.getInstance()
        crashlytics.log("$tag: $message")
        t?.let { crashlytics.recordException(it) }
    }
}
