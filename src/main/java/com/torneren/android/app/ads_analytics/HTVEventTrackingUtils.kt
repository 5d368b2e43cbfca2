/*
 * Sends user events and custom user attributes through the Appboy (Braze) SDK. Events go through
 * sendEvent, which turns a Bundle into string properties. Attribute setters act on the current
 * user and do nothing when the SDK has no current user. The severe weather zip list is rebuilt
 * from ActiveZipTracker and the follow-me pref each time it is refreshed, so callers must store
 * the follow-me setting first.
 */
package com.torneren.android.app.ads_analytics

import android.content.Context
import android.os.Bundle

import com.appboy.Appboy
import com.appboy.models.outgoing.AppboyProperties
import com.elnefen.magnumapi.network.model.data.Meta
import com.torneren.android.app.application.Application
import com.torneren.android.app.utils.SharedPrefsUtils
import com.torneren.android.app.utils.kotlinextensions.LOG_TAG
import com.torneren.android.app.utils.location.ActiveZipTracker

import timber.log.Timber

/**
 * User events and custom user attributes sent to Braze.
 */
object HTVEventTrackingUtils {

    /**
     * Attribute and event names are sent exactly as written here.
     */
    private const val ATTRIBUTE_GEOHASH = "geohash"
    private const val ATTRIBUTE_CURRENT_ZIP = "Current Zip"
    private const val ATTRIBUTE_SEVERE_WEATHER_ZIPS = "Severe Weather Zips"
    private const val ATTRIBUTE_FOLLOW_ME_WEATHER = "Follow Me Weather"
    private const val ATTRIBUTE_LIGHTNING_NEARBY = "Lightning Nearby"
    private const val ATTRIBUTE_STORM_APPROACHING = "Storm Approaching"

    private const val EVENT_CHECKED_WEATHER = "Checked Weather"
    private const val EVENT_WATCHED_A_NEWSCAST = "Watched A Newscast"
    private const val EVENT_WATCHED_A_VIDEO = "Watched A Video"

    private const val PARAM_COID = "COID"
    private const val PARAM_CATEGORY = "Category"

    /**
     * Logs a custom event with the given parameters; every parameter is sent as a string.
     */
    fun sendEvent(context: Context, eventName: String, parameters: Bundle?) {
        Timber.tag(LOG_TAG).v("sendEvent $eventName $parameters")
        val properties = AppboyProperties().apply {
            // A null Bundle logs the event with no properties. A null value is sent as an empty
            // string, and any other value as its toString.
            parameters?.keySet()?.forEach { key ->
                addProperty(key, parameters.get(key)?.toString().orEmpty())
            }
        }
        Appboy.getInstance(context).logCustomEvent(eventName, properties)
    }

    /**
     * The coid of the content and its category (the last entry of its nav context).
     */
    fun getParametersFromNavContextAndCoid(meta: Meta?, coid: Int): Bundle {
        return Bundle().apply {
            putString(PARAM_COID, coid.toString())
            // Without meta, or without a nav context, the category is sent as an empty string.
            putString(PARAM_CATEGORY, meta?.lastNavContext().orEmpty())
        }
    }

    fun checkedWeather(context: Context) {
        sendEvent(context, EVENT_CHECKED_WEATHER, null)
    }

    fun watchedANewscast(context: Context) {
        sendEvent(context, EVENT_WATCHED_A_NEWSCAST, null)
    }

    fun watchedAVideo(context: Context, meta: Meta?, coid: Int) {
        sendEvent(context, EVENT_WATCHED_A_VIDEO, getParametersFromNavContextAndCoid(meta, coid))
    }

    fun setUserGeoHash(context: Context, geoHash: String) {
        // When currentUser is null, nothing is set and the call is silently dropped.
        Appboy.getInstance(context).currentUser?.setCustomUserAttribute(ATTRIBUTE_GEOHASH, geoHash)
    }

    fun unSetUserGeoHash(context: Context) {
        Appboy.getInstance(context).currentUser?.unsetCustomUserAttribute(ATTRIBUTE_GEOHASH)
    }

    fun setUserPushSubscription(context: Context, attribute: String, subscribed: Boolean) {
        Appboy.getInstance(context).currentUser?.setCustomUserAttribute(attribute, subscribed)
    }

    fun setFollowMeWeatherOn(context: Context, isOn: Boolean) {
        Appboy.getInstance(context).currentUser?.setCustomUserAttribute(ATTRIBUTE_FOLLOW_ME_WEATHER, isOn)
    }

    fun setLightningNearbyOn(isOn: Boolean) {
        // These two take no context and use the application's, so they can be called from
        // coroutines that hold no activity.
        Appboy.getInstance(Application.INSTANCE.context).currentUser?.setCustomUserAttribute(ATTRIBUTE_LIGHTNING_NEARBY, isOn)
    }

    fun setStormApproachingOn(isOn: Boolean) {
        Appboy.getInstance(Application.INSTANCE.context).currentUser?.setCustomUserAttribute(ATTRIBUTE_STORM_APPROACHING, isOn)
    }

    /**
     * The zip the app currently shows weather for.
     */
    fun updateBrazeCurrentZip(context: Context) {
        Appboy.getInstance(context).currentUser?.setCustomUserAttribute(ATTRIBUTE_CURRENT_ZIP, ActiveZipTracker.getActiveZip())
    }

    /**
     * The zips the user gets severe weather for: the current zip, plus the follow-me zip while
     * follow-me weather is on.
     */
    fun refreshUserSevereWeatherZips(context: Context) {
        // With follow-me on, active zip "10001" and follow-me zip "10002" give ["10001", "10002"].
        // If both are "10001", the result is ["10001"]. With follow-me off, only the active zip is
        // kept. Null or blank zips are dropped, and the array can be empty.
        val followMeZip = if (SharedPrefsUtils.isFollowMeEnabled()) ActiveZipTracker.followMeZip else null
        val zips = listOfNotNull(ActiveZipTracker.getActiveZip(), followMeZip)
            .filter { it.isNotBlank() }
            .distinct()
        Appboy.getInstance(context).currentUser?.setCustomAttributeArray(ATTRIBUTE_SEVERE_WEATHER_ZIPS, zips.toTypedArray())
    }
}
