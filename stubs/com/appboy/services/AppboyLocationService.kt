// Stand-in for the Braze (formerly Appboy) SDK's location service, which no registry serves: it
// collects no location.
package com.appboy.services

import android.content.Context

object AppboyLocationService {
    @JvmStatic
    fun requestInitialization(context: Context) {
    }
}
