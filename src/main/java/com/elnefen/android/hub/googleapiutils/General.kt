package com.elnefen.android.hub.googleapiutils

import android.content.Context

import com.google.android.gms.ads.identifier.AdvertisingIdClient
import com.google.android.gms.common.ConnectionResult
import com.google.android.gms.common.GoogleApiAvailability
import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks
import com.elnefen.android.hub.androidutils.miscellaneous.d

import java.util.concurrent.TimeUnit

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

fun Context.hasGooglePlayServices(): Boolean {
    return GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(this) == ConnectionResult.SUCCESS
}

suspend fun Context.isLimitAdTrackingEnabled(): Boolean {
    try {
        // With the Context as receiver, this resolves to Any.d, tagged with the Context's class
        // name.
        d("checking isLimitAdTrackingEnabled")
        // This call blocks the calling thread.
        val adInfo = AdvertisingIdClient.getAdvertisingIdInfo(this)
        if (adInfo == null) {
            d("adInfo null: isLimitAdTrackingEnabled default to true")
            return true
        }
        d("got isLimitAdTrackingEnabled: ${adInfo.isLimitAdTrackingEnabled}")
        return adInfo.isLimitAdTrackingEnabled
    } catch (e: Exception) {
        d("exception on isLimitAdTrackingEnabled: default to true")
        return true
    }
}

suspend fun <T> Task<T>.getTaskResult(
    timeout: Long = 5000,
    timeUnit: TimeUnit = TimeUnit.MILLISECONDS
): TaskResult<T> {
    return try {
        // Tasks.await blocks an IO thread, never the caller's (it refuses the main thread), up to
        // the timeout and throws if it runs out. Every error, the timeout included, comes back as
        // Failure rather than being thrown.
        TaskResult.Success(result = withContext(Dispatchers.IO) { Tasks.await(this@getTaskResult, timeout, timeUnit) })
    } catch (error: Throwable) {
        error.printStackTrace()
        TaskResult.Failure(error)
    }
}
