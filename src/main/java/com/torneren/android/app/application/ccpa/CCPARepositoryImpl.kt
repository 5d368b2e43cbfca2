/*
 * Keeps one opt-out flag in memory, written only by updateUserOptOutStatus and read by
 * hasUserOptedOutOfSale. Each update reads the current AppConfig through the provider, stops
 * unless dp_cf is true and dp_cf_url parses as a URL, then runs the blocking OkHttp call on the IO
 * dispatcher. A failed request, an unsuccessful response, a missing body or an exception leaves
 * the previous flag unchanged.
 */
package com.torneren.android.app.application.ccpa

import com.elnefen.magnumapi.network.model.config.AppConfig
import com.google.gson.JsonParser
import com.torneren.android.app.utils.kotlinextensions.LOG_TAG
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import okhttp3.HttpUrl
import okhttp3.OkHttpClient
import okhttp3.Request
import timber.log.Timber

/**
 * Reads the status from the config's dp_cf_url: GET <dp_cf_url>?deviceId=<id> answers a JSON
 * object whose "optedOut" tells whether the device opted out of sale.
 */
class CCPARepositoryImpl(
    private val appConfigProvider: () -> AppConfig?,
    private val okHttpClient: OkHttpClient
) : CCPARepository {

    /**
     * Volatile so a value written after the IO call is seen by readers on other threads.
     */
    @Volatile
    private var optedOutOfSale = false

    override suspend fun updateUserOptOutStatus(deviceId: String) {
        val config = appConfigProvider() ?: return
        if (!config.dp_cf) {
            return
        }
        val url = config.dp_cf_url?.let { HttpUrl.parse(it) }?.newBuilder()
            ?.addQueryParameter(PARAM_DEVICE_ID, deviceId)
            ?.build() ?: return
        try {
            val body = withContext(Dispatchers.IO) {
                okHttpClient.newCall(Request.Builder().url(url).build()).execute().use { response ->
                    if (response.isSuccessful) response.body()?.string() else null
                }
            } ?: return
            // A body of {"optedOut":true} gives true; {} gives false; a body that is not a JSON
            // object throws and is logged below.
            optedOutOfSale = JsonParser.parseString(body).asJsonObject.get(KEY_OPTED_OUT)?.asBoolean ?: false
        } catch (e: Exception) {
            Timber.tag(LOG_TAG).e(e, "Error checking the CCPA status")
        }
    }

    override fun shouldCheckConsentStatusInCF(): Boolean {
        return appConfigProvider()?.dp_cf == true
    }

    override fun hasUserOptedOutOfSale(): Boolean {
        return optedOutOfSale
    }

    companion object {
        private const val PARAM_DEVICE_ID = "deviceId"
        private const val KEY_OPTED_OUT = "optedOut"
    }
}
