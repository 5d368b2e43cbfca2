package com.torneren.android.app.utils

import android.util.Log
import com.google.firebase.crashlytics.FirebaseCrashlytics
import timber.log.Timber

/**
 * Sends warnings and errors to Crashlytics as log lines, and the exceptions they carry as non-fatal
 * reports; verbose, debug and info lines go nowhere.
 */
class CrashReportingTree : Timber.Tree() {
    override fun log(priority: Int, tag: String?, message: String, t: Throwable?) {
        if (priority < Log.WARN) {
            return
        }
        val crashlytics = FirebaseCrashlytics.getInstance()
        crashlytics.log("$tag: $message")
        t?.let { crashlytics.recordException(it) }
    }
}
