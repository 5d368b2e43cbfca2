/*
 * Reports connectivity from the active network's info; with no active network, the null check
 * yields false.
 */
package com.torneren.android.app.utils

import android.content.Context
import android.net.ConnectivityManager

object NetworkUtils {

    @Suppress("DEPRECATION")
    fun isConnected(context: Context): Boolean {
        val connectivityManager = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        return connectivityManager.activeNetworkInfo?.isConnected == true
    }
}
