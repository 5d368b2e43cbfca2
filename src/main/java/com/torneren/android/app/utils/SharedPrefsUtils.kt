/*
 * Typed getters and setters over one private shared preferences file, each bound to one
 * AppConstants key with its own default. Every write goes through edit() and apply(), so it is
 * visible in memory at once, reaches disk asynchronously and reports no result. The object is also
 * the PermissionInfoDataStore, keeping the asked and never-ask permission names as string sets.
 * Nothing is cached here: each access fetches the preferences anew.
 */
package com.torneren.android.app.utils

import android.content.Context
import android.content.SharedPreferences
import com.torneren.android.app.application.AppConstants
import com.torneren.android.app.application.Application
import com.torneren.android.app.application.permissions.PermissionInfoDataStore

/**
 * The app's settings, in the shared preferences file [AppConstants.PREFS_APP_NAME].
 */
object SharedPrefsUtils : PermissionInfoDataStore {

    /**
     * Fetched from Application.INSTANCE on every access, so any read or write needs the
     * application instance to be available.
     */
    private val prefs: SharedPreferences
        get() = Application.INSTANCE.getSharedPreferences(AppConstants.PREFS_APP_NAME, Context.MODE_PRIVATE)

    /**
     * Falls back to the default both when the key is absent and when a null string was stored.
     */
    private fun getString(key: String, default: String = ""): String = prefs.getString(key, default) ?: default

    /**
     * A null value passed to putString removes the key, so a later getString returns the caller's
     * default.
     */
    private fun putString(key: String, value: String?) = prefs.edit().putString(key, value).apply()

    private fun putBoolean(key: String, value: Boolean) = prefs.edit().putBoolean(key, value).apply()

    /**
     * A missing set reads as empty. The setter stores a whole new set, so adding one permission
     * means assigning the old set plus the new name.
     */
    override var askedPermissionsSet: Set<String>
        get() = prefs.getStringSet(AppConstants.ASKED_PERMISSIONS, null) ?: emptySet()
        set(value) = prefs.edit().putStringSet(AppConstants.ASKED_PERMISSIONS, value).apply()

    override var neverAskAgainPermissionsSet: Set<String>
        get() = prefs.getStringSet(AppConstants.NEVER_ASK_PERMISSIONS, null) ?: emptySet()
        set(value) = prefs.edit().putStringSet(AppConstants.NEVER_ASK_PERMISSIONS, value).apply()

    /**
     * Reads as the production mode when nothing is stored.
     */
    fun getApiMode(): String = getString(AppConstants.PREF_API_MODE, AppConstants.PREF_API_MODE_PROD)

    fun saveIABUSPrivacyString(value: String?) = putString(AppConstants.PREF_IAB_US_PRIVACY, value)

    fun isFollowMeEnabled(): Boolean = prefs.getBoolean(AppConstants.PREF_FOLLOW_ME_WEATHER_ENABLED, false)

    fun setFollowMeEnabled(enabled: Boolean) = putBoolean(AppConstants.PREF_FOLLOW_ME_WEATHER_ENABLED, enabled)

    fun isStormApproachingEnabled(): Boolean = prefs.getBoolean(AppConstants.PREF_STORM_APPROACHING_ENABLED, false)

    fun setStormApproachingEnabled(enabled: Boolean) = putBoolean(AppConstants.PREF_STORM_APPROACHING_ENABLED, enabled)

    fun isLightningNearbyEnabled(): Boolean = prefs.getBoolean(AppConstants.PREF_LIGHTNING_NEARBY_ENABLED, false)

    fun setLightningNearbyEnabled(enabled: Boolean) = putBoolean(AppConstants.PREF_LIGHTNING_NEARBY_ENABLED, enabled)

    /**
     * Coordinates of the last successful storm registration, kept as Float, so they hold less
     * precision than a Location's Double; 0f when none has been saved.
     */
    var savedStormApproachingLatitude: Float
        get() = prefs.getFloat(AppConstants.PREF_STORM_APPROACHING_LATITUDE, 0f)
        set(value) = prefs.edit().putFloat(AppConstants.PREF_STORM_APPROACHING_LATITUDE, value).apply()

    var savedStormApproachingLongitude: Float
        get() = prefs.getFloat(AppConstants.PREF_STORM_APPROACHING_LONGITUDE, 0f)
        set(value) = prefs.edit().putFloat(AppConstants.PREF_STORM_APPROACHING_LONGITUDE, value).apply()

    /**
     * Same for the lightning nearby registration, also 0f when none has been saved.
     */
    var savedLightningNearbyLatitude: Float
        get() = prefs.getFloat(AppConstants.PREF_LIGHTNING_NEARBY_LATITUDE, 0f)
        set(value) = prefs.edit().putFloat(AppConstants.PREF_LIGHTNING_NEARBY_LATITUDE, value).apply()

    var savedLightningNearbyLongitude: Float
        get() = prefs.getFloat(AppConstants.PREF_LIGHTNING_NEARBY_LONGITUDE, 0f)
        set(value) = prefs.edit().putFloat(AppConstants.PREF_LIGHTNING_NEARBY_LONGITUDE, value).apply()

    fun setAppFirstLaunch(firstLaunch: Boolean) = putBoolean(AppConstants.IS_APP_FIRST_LAUNCH, firstLaunch)

    /**
     * True until false is stored, so a fresh install reads as the initial event.
     */
    fun isInitialEvent(): Boolean = prefs.getBoolean(AppConstants.CORE_BOOT_EVENT, true)

    fun setInitialEvent(initial: Boolean) = putBoolean(AppConstants.CORE_BOOT_EVENT, initial)

    fun getDefaultZipString(): String = getString(AppConstants.PREFS_DEFAULT_ZIPCODE)

    fun setDefaultZipString(zip: String) = putString(AppConstants.PREFS_DEFAULT_ZIPCODE, zip)

    fun getUserManuallyInputtedZipString(): String = getString(AppConstants.PREFS_USER_MANUALLY_INPUTTED_ZIPCODE)

    fun setUserManuallyInputtedZipString(zip: String) = putString(AppConstants.PREFS_USER_MANUALLY_INPUTTED_ZIPCODE, zip)

    fun getUserLocationZip(): String = getString(AppConstants.PREFS_USER_LOCATION_ZIPCODE)

    fun setUserLocationZip(zip: String) = putString(AppConstants.PREFS_USER_LOCATION_ZIPCODE, zip)

    /**
     * Unlike the zip getters, gives null rather than an empty string when no subscriptions JSON is
     * stored.
     */
    fun getUserPushSubscriptions(): String? = prefs.getString(AppConstants.PREF_PUSH_SUBSCRIPTIONS, null)

    fun setUserPushSubscriptions(json: String) = putString(AppConstants.PREF_PUSH_SUBSCRIPTIONS, json)

    /**
     * 0 when nothing is saved; Android never assigns 0 as a resource id.
     */
    fun getWeatherIconResId(): Int = prefs.getInt(AppConstants.PREFS_WEATHER_ICON, 0)

    fun setWeatherIconResId(resId: Int) = prefs.edit().putInt(AppConstants.PREFS_WEATHER_ICON, resId).apply()

    fun setPushHomeCoid(coid: Int) = prefs.edit().putInt(AppConstants.CORE_PUSH_HOME_COID, coid).apply()

    /**
     * Push, sound and vibration default to on; quiet mode defaults to off.
     */
    fun isPushEnabled(): Boolean = prefs.getBoolean(AppConstants.CORE_PUSH_ENABLED, true)

    fun isPushSoundEnabled(): Boolean = prefs.getBoolean(AppConstants.CORE_PUSH_SOUND_ENABLED, true)

    fun isPushVibrateEnabled(): Boolean = prefs.getBoolean(AppConstants.CORE_PUSH_VIBRATE_ENABLED, true)

    fun getPushQuietModeEnabled(): Boolean = prefs.getBoolean(AppConstants.CORE_PUSH_QUIET_MODE_ENABLED, false)

    /** Quiet hours run from 22:00 to 07:00 until the user picks other times. */
    fun getStartTimePush(): String = getString(AppConstants.CORE_PUSH_QUIET_START_TIME, "22:00")

    fun getEndTimePush(): String = getString(AppConstants.CORE_PUSH_QUIET_END_TIME, "07:00")

    /**
     * 0 until any disclaimer version has been agreed to.
     */
    var agreedToLocationDisclaimerVersion: Int
        get() = prefs.getInt(AppConstants.PREF_AGREED_LOCATION_DISCLAIMER_VERSION, 0)
        set(value) = prefs.edit().putInt(AppConstants.PREF_AGREED_LOCATION_DISCLAIMER_VERSION, value).apply()

    /**
     * Defaults to false, so the popup stays off until something sets it to true.
     */
    var showStoreRatingsPopup: Boolean
        get() = prefs.getBoolean(AppConstants.PREF_SHOW_RATINGS_POPUP, false)
        set(value) = putBoolean(AppConstants.PREF_SHOW_RATINGS_POPUP, value)
}
