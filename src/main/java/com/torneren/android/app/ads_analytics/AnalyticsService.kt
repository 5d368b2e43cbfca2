/*
 * Sends screen views, campaign referrals, timings and events to two Google Analytics trackers at
 * once, and reports screen URLs to Parse.ly. One shared instance is set up by init, which builds
 * the local and rollup trackers from AppConfig, launches background coroutines that read the
 * ad-tracking preference and the client id, and then marks the service ready. Send methods check
 * that flag and log a warning and drop the hit when it is unset. Screen views built from Meta
 * carry custom dimensions merged from category, data type, navigation context, client id and a UTC
 * timestamp. Every hit passes through sendMapToBothTrackers, which gives each tracker the screen
 * name only for that one send.
 */
package com.torneren.android.app.ads_analytics

import android.content.Context
import com.google.android.gms.ads.identifier.AdvertisingIdClient
import com.google.android.gms.analytics.GoogleAnalytics
import com.google.android.gms.analytics.HitBuilders.EventBuilder
import com.google.android.gms.analytics.HitBuilders.ScreenViewBuilder
import com.google.android.gms.analytics.HitBuilders.TimingBuilder
import com.google.android.gms.analytics.Tracker
import com.elnefen.magnumapi.network.model.config.AppConfig
import com.elnefen.magnumapi.network.model.data.Meta
import com.torneren.android.app.R
import com.torneren.android.app.ads_analytics.AnalyticsDimension.AllCollections
import com.torneren.android.app.ads_analytics.AnalyticsDimension.CID
import com.torneren.android.app.ads_analytics.AnalyticsDimension.Category
import com.torneren.android.app.ads_analytics.AnalyticsDimension.Channel
import com.torneren.android.app.ads_analytics.AnalyticsDimension.Coid
import com.torneren.android.app.ads_analytics.AnalyticsDimension.ContentCategory
import com.torneren.android.app.ads_analytics.AnalyticsDimension.HitTimestamp
import com.torneren.android.app.ads_analytics.AnalyticsDimension.Parent
import com.torneren.android.app.ads_analytics.AnalyticsDimension.PublishDate
import com.torneren.android.app.ads_analytics.AnalyticsDimension.SecondLevelParent
import com.torneren.android.app.ads_analytics.AnalyticsDimension.Site
import com.torneren.android.app.ads_analytics.AnalyticsDimension.SourceSite
import com.torneren.android.app.ads_analytics.AnalyticsDimension.Type
import com.torneren.android.app.application.Application
import com.torneren.android.app.utils.HtvDateUtils
import com.torneren.android.app.utils.content.getScreenNameFromMeta
import com.torneren.android.app.utils.kotlinextensions.LOG_TAG
import com.torneren.android.app.utils.kotlinextensions.changeUrlHostTo
import java.util.Date
import java.util.Locale
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.launch
import timber.log.Timber

/**
 * The private constructor means callers use the companion's instance. As its own CoroutineScope,
 * it runs the setup coroutines on Dispatchers.Default.
 */
class AnalyticsService private constructor() : CoroutineScope {
    private var localTracker: Tracker? = null
    private var rollupTracker: Tracker? = null
    private var siteKey: String? = null
    /**
     * Filled in later by the getClientId coroutine. While it is null, the CID dimension is
     * filtered out of screen views.
     */
    private var clientId: String? = null
    /**
     * Set as soon as init returns, before the ad-tracking and client-id coroutines have finished.
     */
    private var initialized = false
    var startTime: Long = 0

    /**
     * The trackers are created before getAdTracking and getClientId launch, because both
     * coroutines read them. Calling init again replaces both trackers.
     */
    fun init(context: Context, config: AppConfig) {
        siteKey = context.getString(R.string.analytics_sitekey)
        val analytics = GoogleAnalytics.getInstance(context)
        localTracker = analytics.newTracker(config.analytics_ga_local)
        rollupTracker = analytics.newTracker(config.analytics_ga_rollup)

        getAdTracking()
        getClientId()

        initialized = true
    }

    fun sendFacebookLogEvent(type: String?, coid: String?) {
    }

    /**
     * Campaign fields are parsed from the referrer URL by ScreenViewBuilder and sent as a screen
     * view to both trackers.
     */
    fun sendCampaign(screenName: String?, referrerUrl: String?) {
        if (!initialized) {
            Timber.tag(LOG_TAG)
            Timber.w(LOG_INIT_WARNING)
            return
        }
        sendMapToBothTrackers(screenName, ScreenViewBuilder()
                .setCampaignParamsFromUrl(referrerUrl)
                .build())
    }


    private fun sendMapToBothTrackers(screenName: String?, map: Map<String, String>) {
        localTracker?.let {
            sendMap(it, screenName, map)
        }
        rollupTracker?.let {
            sendMap(it, screenName, map)
        }
    }

    /**
     * The screen name is cleared after sending so the next hit, such as a timing with a null name,
     * does not inherit it. The session timeout is in seconds.
     */
    private fun sendMap(tracker: Tracker, screenName: String?, map: Map<String, String>) {
        tracker.setScreenName(screenName)
        tracker.setSessionTimeout(30L)
        tracker.send(map)
        tracker.setScreenName(null)
    }

    fun sendScreenView(meta: Meta?, dataType: String?, coid: String? = null) {
        sendScreenView(meta, getScreenNameFromMeta(meta), dataType, coid)
    }

    /**
     * A null meta logs an error and sends nothing, not even to Parse.ly. Parse.ly is called before
     * the initialized check, so it still receives URLs before init.
     */
    fun sendScreenView(meta: Meta?, screenName: String?, dataType: String?, coid: String? = null) {
        if (meta == null) {
            Timber.tag(LOG_TAG)
            Timber.e("Error sending screenview: meta is null!")
            return
        }

        val parselyUrl = getParselyUrl(meta.url, meta.getSourceSite())
        ParselyWrapper.trackUrl(parselyUrl)

        sendScreenView(screenName, createCustomDimensions(meta, dataType, coid ?: ""))
    }

    /**
     * Only the national-desk source gets a different host; every other source keeps the URL
     * unchanged.
     */
    private fun getParselyUrl(url: String?, sourceSite: String?): String? {
        // if meta.source_site is "htv-national-desk" change the Parse.ly URL host to the national desk host
        // A blank or null URL gives an empty string, not null.
        if (url.isNullOrBlank()) {
            return ""
        }

        return if (sourceSite == NATIONAL_DESK_SOURCE) {
            url.changeUrlHostTo(NATIONAL_DESK_HOST)
        } else {
            url
        }
    }

    fun sendScreenView(screenName: String?, customDimensions: Map<Int, String>?) {
        if (!initialized) {
            Timber.tag(LOG_TAG)
            Timber.w(LOG_INIT_WARNING)
            return
        }

        sendMapToBothTrackers(screenName, buildScreenView(customDimensions))
        Timber.tag(LOG_TAG)
        Timber.v("sent screen view for $screenName")
    }

    /**
     * Site is set first, so an entry in customDimensions with the same key as Site.key replaces
     * it.
     */
    private fun buildScreenView(customDimensions: Map<Int, String>?): Map<String, String> {
        val screenViewBuilder = ScreenViewBuilder()
                .setCustomDimension(Site.key, siteKey)

        customDimensions?.let {
            for ((key, value) in it) {
                screenViewBuilder.setCustomDimension(key, value)
            }
        }

        return screenViewBuilder.build()
    }

    /**
     * Builds the dimensions from the simple category and type entries plus those taken from meta,
     * the clock and the client id.
     */
    private fun createCustomDimensions(meta: Meta, dataType: String?, coid: String): Map<Int, String> {
        // pull out our simple custom dimensions
        val customDimensions = createSimpleCustomDimensions(meta.analytics_cat, dataType)

        // Wall-clock time of the hit, formatted in UTC with the DATE_FORMAT pattern.
        val formattedDateTime = HtvDateUtils.getDateInFormat(Date(), DATE_TIMEZONE, DATE_FORMAT)

        val navContext = meta.nav_context
        val contextLength = navContext?.size
        // Missing levels are filled from the top. For example, nav_context ["News", "Local"] has
        // size 2, which gives secondLevelParent "undefined", parent "News" and channel "Local". A
        // null list has a null size and falls into the else branch.
        val (secondLevelParent, parent, channel) = when (contextLength) {
            3 -> Triple(navContext[0], navContext[1], navContext[2])
            2 -> Triple("undefined", navContext[0], navContext[1])
            1 -> Triple("undefined", "undefined", navContext[0])
            else -> Triple("undefined", "undefined", "undefined")
        }

        // add our more complicated dimensions
        val complexCustomDimensions = mutableMapOf(
                Coid to coid,
                ContentCategory to "undefined",
                CID to clientId,
                HitTimestamp to formattedDateTime,
                SourceSite to meta.getSourceSite(),
                PublishDate to meta.getPublishDate(),
                SecondLevelParent to secondLevelParent,
                Parent to parent,
                Channel to channel,
                AllCollections to meta.all_collections?.replace("%2C", ","))
                .filterValues { (it != null) && (it.isNotEmpty()) }
                .mapKeys { it.key.key }
                .mapValues { it.value ?: "" }

        // The map above drops null or empty values, so a coid passed as "" or a client id not yet
        // read leaves that dimension out. Its keys become each dimension's int key. putAll lets
        // these entries override any simple dimension sharing a key.
        customDimensions.putAll(complexCustomDimensions)

        // combine simple and complex custom dimensions
        return customDimensions
    }

    /**
     * Timings are sent without a screen name.
     */
    fun sendTiming(category: String, timing: Long, name: String, label: String? = null) {
        if (!initialized) {
            Timber.tag(LOG_TAG)
            Timber.w(LOG_INIT_WARNING)
            return
        }

        sendMapToBothTrackers(null, TimingBuilder()
                .setCategory(category)
                .setValue(timing)
                .setVariable(name)
                .setLabel(label)
                .build())
    }

    /**
     * Takes the screen name from meta through getScreenNameFromMeta.
     */
    fun sendEvent(meta: Meta?, category: String?, action: String?, label: String? = null, value: Long) {
        sendEvent(getScreenNameFromMeta(meta), category, action, label, value)
    }

    fun sendEvent(screenName: String, category: String?, action: String?, label: String? = null, value: Long) {
        if (!initialized) {
            Timber.tag(LOG_TAG)
            Timber.w(LOG_INIT_WARNING)
            return
        }

        sendMapToBothTrackers(screenName, EventBuilder()
                .setCategory(category)
                .setAction(action)
                .setLabel(label)
                .setValue(value)
                .build())
        Timber.tag(LOG_TAG)
        Timber.v("send event for screenName = $screenName, category = $category, action = $action, label = $label, value = $value")
    }

    /**
     * When the info is null, for instance after an exception, limitAdTracking defaults to false
     * and advertising-ID collection is enabled on both trackers.
     */
    private fun getAdTracking() {
        launch {
            val limitAdTracking = getAdvertisingIdInfo().await()?.isLimitAdTrackingEnabled ?: false

            localTracker?.enableAdvertisingIdCollection(!limitAdTracking)

            rollupTracker?.enableAdvertisingIdCollection(!limitAdTracking)
        }
    }

    /**
     * The blocking lookup runs on Dispatchers.Default and uses the Application context, not the
     * one passed to init. Any exception is logged and yields null.
     */
    private fun getAdvertisingIdInfo(): Deferred<AdvertisingIdClient.Info?> = async {
        var adInfo: AdvertisingIdClient.Info? = null
        try {
            adInfo = AdvertisingIdClient.getAdvertisingIdInfo(Application.INSTANCE.context)
        } catch (e: Exception) {
            Timber.tag(LOG_TAG)
            Timber.e(e, "Error on getAdvertisingIdInfo")
        }
        adInfo
    }

    /**
     * Reads the "&cid" field from the rollup tracker only. A null result keeps any previous
     * clientId.
     */
    private fun getClientId() {
        launch {
            try {
                val id = rollupTracker?.get("&cid")
                if (id != null) {
                    clientId = id
                }
            } catch (e: Exception) {
                Timber.tag(LOG_TAG)
                Timber.e(e, "Error on getClientId")
            }
        }

    }

    override val coroutineContext: CoroutineContext
        get() = Dispatchers.Default

    companion object {
        private const val NATIONAL_DESK_SOURCE = "htv-national-desk"
        private const val NATIONAL_DESK_HOST = "www.station.example"

        private const val LOG_INIT_WARNING = "analytics not initialized yet"
        /**
         * Created eagerly with the companion, but unusable for sending until init runs.
         */
        @JvmStatic
        val instance = AnalyticsService()

        private const val DATE_FORMAT = "yyyy-MM-dd'T'HH:mm:ss"
        private const val DATE_TIMEZONE = "UTC"

        @JvmStatic
        fun createSimpleCustomDimensions(category: String?, dataType: String?): HashMap<Int, String> {
            val allDimensions = HashMap<Int, String>()

            category?.let { allDimensions[Category.key] = it }
            dataType?.let { allDimensions[Type.key] = it.toUpperCase(Locale.US) }

            return allDimensions
        }
    }
}
