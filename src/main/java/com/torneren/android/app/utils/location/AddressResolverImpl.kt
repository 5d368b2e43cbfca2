/*
 * Runs the platform Geocoder in the US locale on the IO dispatcher and takes only the first match
 * for the coordinates. Any exception is logged and becomes null, the same result as finding no
 * address.
 */
package com.torneren.android.app.utils.location

import android.content.Context
import android.location.Geocoder
import com.torneren.android.app.utils.kotlinextensions.LOG_TAG
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import timber.log.Timber
import java.util.Locale

/**
 * Resolves addresses with the platform's [Geocoder].
 */
class AddressResolverImpl(private val context: Context) : AddressResolver {

    override suspend fun getAddressFromLocation(latitude: Double, longitude: Double): AddressResolver.ResolvedAddress? =
        withContext(Dispatchers.IO) {
            try {
                // This synchronous lookup blocks while it waits, which is why it runs on the IO
                // dispatcher.
                @Suppress("DEPRECATION")
                Geocoder(context, Locale.US).getFromLocation(latitude, longitude, 1)
                    ?.firstOrNull()
                    ?.let { AddressResolver.ResolvedAddress(it.postalCode, it.locality, it.adminArea) }
            } catch (ex: Exception) {
                Timber.tag(LOG_TAG).e(ex, "Could not resolve address")
                null
            }
        }
}
