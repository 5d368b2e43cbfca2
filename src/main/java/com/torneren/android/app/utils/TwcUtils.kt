/*
 * Builds the request bodies for the TWC storm and lightning push services and sends them through
 * one TwcService. Registration needs the matching alert settings from the app config and a
 * location from the fused location helper; if either is missing, it returns false without a
 * network call. Each body carries the site key, the Appboy device id and the push token, and a
 * registration carries one location entry. Only a successful registration saves its coordinates to
 * SharedPrefsUtils.
 */
package com.torneren.android.app.utils

import android.location.Location
import com.appboy.Appboy
import com.elnefen.android.hub.twcapi.TwcService
import com.elnefen.android.hub.twcapi.data.entity.LightningPushSettings
import com.elnefen.android.hub.twcapi.data.entity.LightningRequestBody
import com.elnefen.android.hub.twcapi.data.entity.Loc
import com.elnefen.android.hub.twcapi.data.entity.StormPushSettings
import com.elnefen.android.hub.twcapi.data.entity.StormRequestBody
import com.elnefen.android.hub.twcapi.data.entity.UnregisterLightningPushSettings
import com.elnefen.android.hub.twcapi.data.entity.UnregisterLightningRequestBody
import com.elnefen.android.hub.twcapi.data.entity.UnregisterStormPushSettings
import com.elnefen.android.hub.twcapi.data.entity.UnregisterStormRequestBody
import com.torneren.android.app.application.Application
import com.torneren.android.app.utils.kotlinextensions.LOG_TAG
import timber.log.Timber

/**
 * Registers and unregisters the TWC storm approaching and lightning nearby pushes for this device.
 * A successful registration saves the location it was made for, which the background worker
 * compares with later locations.
 */
object TwcUtils {

    /**
     * Created on first use, so the service is not built until a registration or unregistration is
     * made.
     */
    private val twcService by lazy { TwcService() }

    private val app: Application
        get() = Application.INSTANCE

    suspend fun registerForStormApproaching(needFreshLocation: Boolean = true): Boolean {
        val stormAlert = app.appConfig?.alerts_ibm_config?.stormAlert
        // Checked before the location, so a missing config never triggers a location request.
        if (stormAlert == null) {
            Timber.tag(LOG_TAG).w("No storm alert config")
            return false
        }
        // needFreshLocation goes unchanged to the fused location helper.
        val location = getLocation(needFreshLocation) ?: return false

        val body = StormRequestBody(
            siteCode = getSiteCode(),
            deviceId = getDeviceId(),
            address = getPushAddress(),
            pushSettings = listOf(
                StormPushSettings(
                    freq = stormAlert.freq,
                    maxStartTime = stormAlert.maxStartTime,
                    locs = listOf(getLoc(location))
                )
            )
        )

        // Suspends until the service answers; the Boolean is all the caller learns of the outcome.
        val result = twcService.registerForStormApproaching(body)
        if (result) {
            // Narrowed to Float, whose step near 40 degrees is about 3.8e-6 degrees, under half a
            // metre; later comparisons get that precision.
            SharedPrefsUtils.savedStormApproachingLatitude = location.latitude.toFloat()
            SharedPrefsUtils.savedStormApproachingLongitude = location.longitude.toFloat()
        }
        return result
    }

    suspend fun registerForNearbyLightning(needFreshLocation: Boolean = true): Boolean {
        val lightningAlert = app.appConfig?.alerts_ibm_config?.lightningAlert
        if (lightningAlert == null) {
            Timber.tag(LOG_TAG).w("No lightning alert config")
            return false
        }
        val location = getLocation(needFreshLocation) ?: return false

        val body = LightningRequestBody(
            siteCode = getSiteCode(),
            deviceId = getDeviceId(),
            address = getPushAddress(),
            pushSettings = listOf(
                LightningPushSettings(
                    maxRange = lightningAlert.maxRange,
                    subTypes = lightningAlert.subTypes,
                    locs = listOf(getLoc(location))
                )
            )
        )

        val result = twcService.registerForNearbyLightning(body)
        if (result) {
            SharedPrefsUtils.savedLightningNearbyLatitude = location.latitude.toFloat()
            SharedPrefsUtils.savedLightningNearbyLongitude = location.longitude.toFloat()
        }
        return result
    }

    /**
     * Sends empty push settings for the device. Nothing saved at registration is cleared here, so
     * the saved coordinates remain after unregistering.
     */
    suspend fun unregisterForStormApproaching(): Boolean {
        val body = UnregisterStormRequestBody(
            siteCode = getSiteCode(),
            deviceId = getDeviceId(),
            address = getPushAddress(),
            pushSettings = listOf(UnregisterStormPushSettings())
        )
        return twcService.unregisterForStormApproaching(body)
    }

    suspend fun unregisterForNearbyLightning(): Boolean {
        val body = UnregisterLightningRequestBody(
            siteCode = getSiteCode(),
            deviceId = getDeviceId(),
            address = getPushAddress(),
            pushSettings = listOf(UnregisterLightningPushSettings())
        )
        return twcService.unregisterForNearbyLightning(body)
    }

    private suspend fun getLocation(needFreshLocation: Boolean): Location? {
        // A null helper and a null location are handled alike: both log, and the caller then
        // returns false.
        val location = app.appInstanceFusedLocationHelper?.getLocation(needFreshLocation)
        if (location == null) {
            Timber.tag(LOG_TAG).w("No location to register with TWC")
        }
        return location
    }

    /**
     * Every registration sends this one entry, with a fixed id and alias, for the position just
     * obtained.
     */
    private fun getLoc(location: Location) = Loc(
        id = "1",
        lat = location.latitude,
        lng = location.longitude,
        alias = "current"
    )

    /**
     * Unregistering can send an empty site key when no config is loaded; registration has already
     * returned false in that case.
     */
    private fun getSiteCode(): String = app.appConfig?.sitekey.orEmpty()

    private fun getDeviceId(): String = Appboy.getInstance(app).deviceId

    /**
     * TWC sends its pushes to the device's push registration token.
     */
    private fun getPushAddress(): String = Appboy.getInstance(app).appboyPushMessageRegistrationId.orEmpty()
}
