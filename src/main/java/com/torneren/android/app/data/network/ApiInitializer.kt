package com.torneren.android.app.data.network

import android.content.Context
import android.net.Uri
import com.torneren.android.app.R
import com.torneren.android.app.application.AppConstants
import com.torneren.android.app.utils.SharedPrefsUtils

/**
 * Where the content API lives for the api mode of the settings: (protocol, domain, station), as
 * [Api.init] and [com.torneren.android.app.support.events.ApiConfigEvent] take them. In feature
 * mode the domain is the URL saved under [AppConstants.API_MODE_FEATURE_DOMAIN].
 */
object ApiInitializer {

    fun getCurrentApiParams(context: Context): Triple<String, String, String> {
        val station = context.getString(R.string.api_station)
        val domainRes = when (SharedPrefsUtils.getApiMode()) {
            AppConstants.PREF_API_MODE_FEATURE -> {
                val prefs = context.getSharedPreferences(AppConstants.PREFS_APP_NAME, Context.MODE_PRIVATE)
                val url = Uri.parse(prefs.getString(AppConstants.API_MODE_FEATURE_DOMAIN, null).orEmpty())
                if (url.scheme != null && url.authority != null) {
                    return Triple("${url.scheme}://", url.authority!!, station)
                }
                R.string.api_domain_prod
            }
            AppConstants.PREF_API_MODE_QA -> R.string.api_domain_qa
            AppConstants.PREF_API_MODE_STAGE -> R.string.api_domain_stage
            else -> R.string.api_domain_prod
        }
        return Triple("https://", context.getString(domainRes), station)
    }
}
