/*
 * Sends lightning and storm register and unregister requests to a remote subscription service
 * through Retrofit, and reports each outcome as a Boolean. Each public override logs its payload
 * and passes it to a retry helper. The helper calls a single-shot sender up to two times, with a
 * 200 ms pause between the attempts. A single-shot sender gets its call from the lazily built API
 * and awaits the response inside the coroutine. A non-2xx code or any thrown error becomes false.
 * The only shared state is the base URL and the API instance built from it.
 */
package com.elnefen.android.hub.twcapi.data.remote

import com.elnefen.android.hub.twcapi.TwcLogger
import com.elnefen.android.hub.twcapi.data.TwcDataStore
import com.elnefen.android.hub.twcapi.data.entity.LightningRequestBody
import com.elnefen.android.hub.twcapi.data.entity.StormRequestBody
import com.elnefen.android.hub.twcapi.data.entity.UnregisterLightningRequestBody
import com.elnefen.android.hub.twcapi.data.entity.UnregisterStormRequestBody
import kotlinx.coroutines.delay
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory
import retrofit2.converter.scalars.ScalarsConverterFactory
import ru.gildor.coroutines.retrofit.awaitResponse

class TwcDataStoreImpl : TwcDataStore {
    private val twcBaseUrl = "https://subs.media.weather.com/api/v3/subscriptions/"

    /**
     * Built once on first access, so creating the class does no network setup. Retrofit rejects a
     * base URL that does not end in a slash.
     */
    private val api by lazy {
        Retrofit.Builder()
            .addConverterFactory(GsonConverterFactory.create())
            .addConverterFactory(ScalarsConverterFactory.create())
            .baseUrl(twcBaseUrl)
            .build().create(TwcApi::class.java)
    }

    /**
     * awaitResponse suspends until the HTTP exchange completes and returns the response even for
     * error codes. So a 500 reaches isSuccessful and gives false, since only codes 200 to 299
     * count. Transport or conversion failures go to the catch and also give false.
     */
    private suspend fun registerLightningToTWC(body: LightningRequestBody): Boolean {
        return try {
            TwcLogger.d("Sending post to TWC: ${twcBaseUrl}register")
            val call = api.registerLightning(body)
            val response = call.awaitResponse()
            TwcLogger.d("TWC returned with value = ${response.code()}")
            response.isSuccessful
        } catch (t: Throwable) {
            TwcLogger.e("Failed to call TWC", t)
            false
        }
    }

    /**
     * Same shape as the lightning register sender. The logged path is only text joined to the base
     * URL. The endpoint actually called is set by the api method, not by this string.
     */
    private suspend fun unregisterLightningToTWC(body: UnregisterLightningRequestBody): Boolean {
        return try {
            TwcLogger.d("Sending post to TWC: ${twcBaseUrl}unregister")
            val call = api.unregisterLightning(body)
            val response = call.awaitResponse()
            TwcLogger.d("TWC returned with value = ${response.code()}")
            response.isSuccessful
        } catch (t: Throwable) {
            TwcLogger.e("Failed to call TWC", t)
            false
        }
    }

    private suspend fun registerStormToTWC(body: StormRequestBody): Boolean {
        return try {
            TwcLogger.d("Sending post to TWC: ${twcBaseUrl}register")
            val call = api.registerStorm(body)
            val response = call.awaitResponse()
            TwcLogger.d("TWC returned with value = ${response.code()}")
            response.isSuccessful
        } catch (t: Throwable) {
            TwcLogger.e("Failed to call TWC", t)
            false
        }
    }

    private suspend fun unregisterStormToTWC(body: UnregisterStormRequestBody): Boolean {
        return try {
            TwcLogger.d("Sending post to TWC: ${twcBaseUrl}unregister")
            val call = api.unregisterStorm(body)
            val response = call.awaitResponse()
            TwcLogger.d("TWC returned with value = ${response.code()}")
            response.isSuccessful
        } catch (t: Throwable) {
            TwcLogger.e("Failed to call TWC", t)
            false
        }
    }

    /**
     * Makes at most two attempts. A first success returns at once; otherwise it waits 200 ms and
     * returns the second result. The worst case is two failed calls plus the pause.
     */
    private suspend fun tryRegisterStormTwice(body: StormRequestBody): Boolean {
        if (registerStormToTWC(body)) {
            TwcLogger.d("TWC call succeeded")
            return true
        }

        TwcLogger.d("First TWC call failed. Retrying")
        // delay suspends without blocking the thread. If the coroutine is cancelled during the
        // pause, delay throws and the second attempt never runs.
        delay(200)
        if (!registerStormToTWC(body)) {
            TwcLogger.d("Second TWC call failed. Giving up.")
            return false
        }

        TwcLogger.d("TWC call succeeded")
        return true
    }

    /**
     * Same two-attempt rule as the storm register helper, applied to unregistration.
     */
    private suspend fun tryUnregisterStormTwice(body: UnregisterStormRequestBody): Boolean {
        if (unregisterStormToTWC(body)) {
            TwcLogger.d("TWC call succeeded")
            return true
        }

        TwcLogger.d("First TWC call failed. Retrying")
        delay(200)
        if (!unregisterStormToTWC(body)) {
            TwcLogger.d("Second TWC call failed. Giving up.")
            return false
        }

        TwcLogger.d("TWC call succeeded")
        return true
    }

    /**
     * Same two-attempt rule, applied to lightning registration. The body is sent unchanged both
     * times.
     */
    private suspend fun tryRegisterLightningTwice(body: LightningRequestBody): Boolean {
        if (registerLightningToTWC(body)) {
            TwcLogger.d("TWC call succeeded")
            return true
        }

        TwcLogger.d("First TWC call failed. Retrying")
        delay(200)
        if (!registerLightningToTWC(body)) {
            TwcLogger.d("Second TWC call failed. Giving up.")
            return false
        }

        TwcLogger.d("TWC call succeeded")
        return true
    }

    /**
     * Same two-attempt rule, applied to lightning unregistration. It returns false only after both
     * calls fail.
     */
    private suspend fun tryUnregisterLightningTwice(body: UnregisterLightningRequestBody): Boolean {
        if (unregisterLightningToTWC(body)) {
            TwcLogger.d("TWC call succeeded")
            return true
        }

        TwcLogger.d("First TWC call failed. Retrying")
        delay(200)
        if (!unregisterLightningToTWC(body)) {
            TwcLogger.d("Second TWC call failed. Giving up.")
            return false
        }

        TwcLogger.d("TWC call succeeded")
        return true
    }

    /**
     * The payload is logged through its toString before the send. The result is true only if one
     * of the two attempts received a 2xx response.
     */
    override suspend fun registerLightning(lightningRequestBody: LightningRequestBody): Boolean {
        TwcLogger.d("Payload for nearby lightning registration: $lightningRequestBody")
        return tryRegisterLightningTwice(lightningRequestBody)
    }

    override suspend fun registerStorm(stormRequestBody: StormRequestBody): Boolean {
        TwcLogger.d("Payload for storm approaching registration: $stormRequestBody")
        return tryRegisterStormTwice(stormRequestBody)
    }

    override suspend fun unregisterLightning(unregisterLightningRequestBody: UnregisterLightningRequestBody): Boolean {
        TwcLogger.d("Payload for nearby lightning un-registration: $unregisterLightningRequestBody")
        return tryUnregisterLightningTwice(unregisterLightningRequestBody)
    }

    /**
     * Like the other overrides, this never throws for a failed call, because every error is
     * already turned into false below it.
     */
    override suspend fun unregisterStorm(unregisterStormRequestBody: UnregisterStormRequestBody): Boolean {
        TwcLogger.d("Payload for storm approaching un-registration: $unregisterStormRequestBody")
        return tryUnregisterStormTwice(unregisterStormRequestBody)
    }
}
