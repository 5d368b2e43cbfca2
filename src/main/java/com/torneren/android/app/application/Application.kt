/*
 * Boots the app process and reacts to app-wide events for as long as it lives. onCreate sets up
 * logging, analytics, Braze, the weather and content APIs, image loading, ads and monitors in a
 * fixed order, then registers this object on the event bus. The @Subscribe handlers then run on
 * each foreground, background, location grant and config update: they refresh the privacy opt-out
 * state, reschedule or cancel background location jobs, and switch off weather alerts whose
 * permissions were revoked. Slow or waiting work runs in coroutines on this object's own scope,
 * and other code reaches the object through the static INSTANCE.
 */
package com.torneren.android.app.application

import android.content.Context
import android.location.Location
import android.os.Build
import com.amazon.device.ads.AdRegistration
import com.amazon.device.ads.MRAIDPolicy
import com.appboy.Appboy
import com.appboy.services.AppboyLocationService
import com.appboy.ui.inappmessage.AppboyInAppMessageManager
import com.facebook.drawee.backends.pipeline.Fresco
import com.facebook.imagepipeline.core.ImagePipelineConfig
import com.fonfon.kgeohash.GeoHash
import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.google.firebase.iid.FirebaseInstanceId
import com.google.gson.JsonObject
import com.elnefen.android.hub.androidutils.permissions.hasLocationAndBackgroundLocationPermissions
import com.elnefen.android.hub.androidutils.permissions.hasLocationPermissions
import com.elnefen.dialogflow.DialogFlowFactory
import com.elnefen.magnumapi.network.ApiResult
import com.elnefen.magnumapi.network.ApiServiceImpl
import com.elnefen.magnumapi.network.Failure
import com.elnefen.magnumapi.network.WeatherDataGetter
import com.elnefen.magnumapi.network.dewy.DewyApi
import com.elnefen.magnumapi.network.dewy.FullWeather
import com.elnefen.magnumapi.network.dewy.SimpleWeather
import com.elnefen.magnumapi.network.exception.ApiException
import com.elnefen.magnumapi.network.interceptor.LogInterceptor
import com.elnefen.magnumapi.network.model.config.AppConfig
import com.elnefen.magnumapi.network.model.data.AlertsData
import com.torneren.android.app.R
import com.torneren.android.app.activity.SplashActivity
import com.torneren.android.app.ads_analytics.AnalyticsService
import com.torneren.android.app.ads_analytics.HTVEventTrackingUtils
import com.torneren.android.app.ads_analytics.ParselyWrapper
import com.torneren.android.app.ads_analytics.firebase.FirebaseAnalyticsManager
import com.torneren.android.app.application.appconfig.AppConfigManager
import com.torneren.android.app.application.ccpa.CCPARepository
import com.torneren.android.app.application.ccpa.CCPARepositoryImpl
import com.torneren.android.app.application.permissions.PermissionRequestInterceptor
import com.torneren.android.app.application.permissions.PermissionRequestInterceptorImpl
import com.torneren.android.app.customview.PermissionRevokedDialog
import com.torneren.android.app.customview.PushRevokedDialog
import com.torneren.android.app.data.local.ContentCache
import com.torneren.android.app.data.network.Api
import com.torneren.android.app.data.network.ApiInitializer
import com.torneren.android.app.df_onboarding.OnboardingPendingLaunchManager
import com.torneren.android.app.df_onboarding.presentation.ChatManager
import com.torneren.android.app.push.HTVAppboyReceiver
import com.torneren.android.app.push.HTVInAppMessageManagerListener
import com.torneren.android.app.push.UserPushSubscriptions
import com.torneren.android.app.support.DataContext
import com.torneren.android.app.support.DynamicImagesManager
import com.torneren.android.app.support.FrescoCachedImageBuster
import com.torneren.android.app.support.IDynamicResourcesManager
import com.torneren.android.app.support.events.AppConfigUpdatedEvent
import com.torneren.android.app.support.events.AppStateEvent
import com.torneren.android.app.support.events.UserGrantedLocationPermissionEvent
import com.torneren.android.app.support.events.logEventReceived
import com.torneren.android.app.support.events.registerToEventBus
import com.torneren.android.app.utils.ComscoreWrapper
import com.torneren.android.app.utils.CrashReportingTree
import com.torneren.android.app.utils.DeeplinkSolver
import com.torneren.android.app.utils.Foreground
import com.torneren.android.app.utils.HTVBackgroundLocationWorker
import com.torneren.android.app.utils.SharedPrefsUtils
import com.torneren.android.app.utils.StoreRatingsPopupVerifier
import com.torneren.android.app.utils.TwcUtils
import com.torneren.android.app.utils.ZipQueries
import com.torneren.android.app.utils.kotlinextensions.LOG_TAG
import com.torneren.android.app.utils.location.ActiveZipTracker
import com.torneren.android.app.utils.location.FusedLocationApiHelper
import com.torneren.android.app.utils.location.LocationDisclaimerManager
import com.torneren.android.app.utils.notification.NotificationChannelsHelper
import com.torneren.android.app.utils.notification.isPushEnabled
import com.jakewharton.threetenabp.AndroidThreeTen
import java.util.Locale
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.CoroutineName
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.coroutines.withTimeout
import okhttp3.OkHttpClient
import org.greenrobot.eventbus.Subscribe
import timber.log.Timber
import kotlin.coroutines.CoroutineContext

/**
 * Acts as both the Application and a CoroutineScope; nothing in this class cancels that scope, so
 * coroutines launched from it can run for the life of the process.
 */
class Application : android.app.Application(), CoroutineScope {

    /**
     * Assigned to applicationContext at the start of onCreate; reading it earlier throws
     * UninitializedPropertyAccessException.
     */
    lateinit var context: Context
    /**
     * Set by initializeNewChatManager and cleared by releaseCurrentChatManager; null whenever no
     * chat session is open.
     */
    var currentChatManager: ChatManager? = null

    val deeplinkSolver: DeeplinkSolver by lazy { DeeplinkSolverImpl() }
    /**
     * Assigned in initApi, and initApi reads it back through INSTANCE right after, so the
     * assignment must come first.
     */
    lateinit var weatherDataGetter: WeatherDataGetter

    /**
     * Assigned near the end of onCreate, after every SDK init step, so code running during those
     * steps cannot use it yet.
     */
    lateinit var permissionRequestInterceptor: PermissionRequestInterceptor
    lateinit var firebaseAnalyticsManager: FirebaseAnalyticsManager

    /**
     * The config is passed as a lambda, so the repository can read whatever config is current when
     * it calls it, including null before initContentLayer has run.
     */
    val ccpaRepository: CCPARepository by lazy {
        CCPARepositoryImpl({ this.appConfig }, defaultOkHttpClient)
    }

    /**
     * Written only by initContentLayer; stays null until then.
     */
    var appConfigManager: AppConfigManager? = null
        private set
    /**
     * Makes sure AppboyLocationService.requestInitialization is made at most once per process,
     * however many foreground or permission events arrive.
     */
    private var isAppboyLocationInitialized = false
    /**
     * Holds the opt-out update in flight so that a newer foreground event can cancel it before
     * starting its own.
     */
    private var updateUserOutOfSaleJob: Job? = null

    /**
     * Null until initContentLayer has assigned the manager, and also whenever the manager itself
     * holds no config.
     */
    val appConfig: AppConfig?
        get() = appConfigManager?.config

    /**
     * Created once in onCreate through initFusedLocationHelper; writable only inside this class.
     */
    var appInstanceFusedLocationHelper: FusedLocationApiHelper? = null
        private set

    override val coroutineContext : CoroutineContext by lazy {
        // SupervisorJob allows us to have different coroutines on this scope with one's failure not cascading to others
        Dispatchers.Default  + SupervisorJob() + CoroutineName(LOG_TAG)
    }

    companion object {
        private const val TAG = "Application"

        /**
         * The same value serves as the TTL for both the ContentCache built in initApi and
         * dynamicImagesManager below.
         */
        private const val CONTENT_CACHE_TTL: Long = 120000L
        /**
         * Capacity handed to ContentCache in initApi.
         */
        private const val CONTENT_CACHE_SIZE = 20

        /**
         * Tracks dynamic image URIs cached by Fresco so that ones older than
         * [CONTENT_CACHE_TTL] can be invalidated.
         */
        val dynamicImagesManager:  IDynamicResourcesManager<String> = DynamicImagesManager(CONTENT_CACHE_TTL, FrescoCachedImageBuster())

        /**
         * Braze counts as present only when the API key resource is non-blank; an empty or
         * whitespace key turns off initAppboy, the push token reset and the Braze location
         * service.
         */
        fun hasAppboySupport(context: Context): Boolean {
            return context.getString(R.string.com_appboy_api_key).isNotBlank()
        }

        /**
         * Assigned by the instance initializer, so it exists as soon as the platform constructs
         * this object, before onCreate has filled any lateinit field.
         */
        lateinit var INSTANCE: Application

    }

    init {
        INSTANCE = this
    }

    /**
     * The steps run in order on the main thread; context is assigned first because nearly every
     * later step reads it.
     */
    override fun onCreate() {
        super.onCreate()

        AnalyticsService.instance.startTime =  System.currentTimeMillis()
        context = applicationContext

        // threetenabp backport of Java8 Date/Time API
        AndroidThreeTen.init(this)

        // Foreground's tracking of the active activity is what showPermissionsRevokedModal and
        // showPushRevokedModal poll later.
        Foreground.init(this)

        // Planted before the remaining init steps so that their Timber calls already go through
        // CrashReportingTree.
        initTimberLogging()

        initializeFirebaseAnalytics()

        AnalyticsService.instance.startTime =  System.currentTimeMillis()

        setScreenDimensions()

        // Notification channels exist only from Android O (API 26); on earlier versions this step
        // is skipped.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannelsHelper.createGeneralNotificationChannel(context)
        }

        initAppboy()

        initApi()

        initFusedLocationHelper()

        initContentLayer()

        initComscore()

        initFresco()

        initAmazonPublisherServices()

        initParsely()

        // Built after the other init steps and before the monitors start.
        permissionRequestInterceptor = PermissionRequestInterceptorImpl(context,
            SharedPrefsUtils)

        LocationDisclaimerManager.startMonitoring()

        OnboardingPendingLaunchManager.startMonitoring()

        StoreRatingsPopupVerifier.getInstance().startMonitoring()

        HeaderLoader.instance.initialize()

        // use the event bus to start handling some events like app foregrounding, etc
        registerToEventBus()
    }

    fun initApi() {
        // The API mode comes from shared preferences, and the cache directory is the app's private
        // cache.
        DewyApi.init(context.cacheDir, SharedPrefsUtils.getApiMode())
        weatherDataGetter = DewyApi

        // The active zip is passed as a function reference, so it is read at request time; the
        // platform part of the string becomes, for example, "android/10/29/" followed by the fixed
        // suffix. This line needs weatherDataGetter set on the line above.
        val apiService = ApiServiceImpl(ActiveZipTracker::getActiveZip, "android/" + Build.VERSION.RELEASE + "/" + Build.VERSION.SDK_INT + "/5.6.36", INSTANCE.weatherDataGetter)

        // Destructures the three values returned for the current environment.
        val (baseUrl, appID, apiKey) = ApiInitializer.getCurrentApiParams(context)
        Api.init(apiService, ContentCache(CONTENT_CACHE_SIZE, CONTENT_CACHE_TTL), baseUrl, appID, apiKey)
    }

    /**
     * Releases the current ChatManager and creates a new one with a new Dialog Flow session manager.
     */
    fun initializeNewChatManager(): ChatManager {
        Timber.tag(LOG_TAG)
        Timber.d("initializeNewChatManager")
        // The previous session is destroyed before a new one is built, so at most one Dialog Flow
        // session manager is alive.
        releaseCurrentChatManager()

        // Throws NullPointerException if no app config has loaded yet, so callers may only call
        // this once the config is available.
        val dialogFlowSettings = appConfig!!

        // Each null config field becomes an empty string; the name is uppercased with Locale.US so
        // the result does not change with the device language.
        val newDfSessionManager = DialogFlowFactory.buildSessionManagerInstance(
            Appboy.getInstance(applicationContext).deviceId,
            dialogFlowSettings.dialogflow_tokenfunc.orEmpty(),
            dialogFlowSettings.name.orEmpty().toUpperCase(Locale.US),
            dialogFlowSettings.default_zipcode.orEmpty(),
            dialogFlowSettings.dialogflow_proj.orEmpty(),
            dialogFlowSettings.connect_privacy_url.orEmpty(),
            dialogFlowSettings.connect_terms_url.orEmpty(),
            defaultOkHttpClient
        )

        currentChatManager = ChatManager(newDfSessionManager)

        return currentChatManager!!
    }

    fun releaseCurrentChatManager() {
        Timber.tag(LOG_TAG)
        Timber.d("releaseCurrentChatManager")
        // Does nothing when no chat manager exists.
        currentChatManager?.dfSessionManager?.destroy()
        currentChatManager = null
    }

    //<editor-fold desc="Web Service API Init calls ">
    val defaultOkHttpClient: OkHttpClient by lazy {
        // Shared by ccpaRepository and the Dialog Flow session manager: 10 seconds to connect, 15
        // seconds per read, with every call passed through LogInterceptor.
        OkHttpClient.Builder()
            .connectTimeout(10, TimeUnit.SECONDS)
            .readTimeout(15, TimeUnit.SECONDS)
            .addInterceptor(LogInterceptor())
            .build()
    }

    /**
     * Sets the user's 9 character geoHash in Braze if location permission is granted,
     * or unsets it if the permission is missing.
     * @param  [location] the location to hash; nothing is set when it is null
     */
    fun setBrazeUserGeoHash(location: Location?) {
        try {
            if (hasLocationPermissions()) {
                if (location != null) {
                    // A geohash with 9 characters of precision.
                    val geoHashLocation = GeoHash(location, 9)
                    HTVEventTrackingUtils.setUserGeoHash(context, geoHashLocation.toString())
                    Timber.tag(LOG_TAG)
                    Timber.d("set geoHash in Braze to: $geoHashLocation")
                } else {
                    Timber.tag(LOG_TAG)
                    Timber.d("location null: no geoHash to set in Braze")
                }
            } else {
                // Without location permission the stored geohash is removed rather than left at
                // the last known value.
                HTVEventTrackingUtils.unSetUserGeoHash(context)
                Timber.tag(LOG_TAG)
                Timber.d("unset geoHash in Braze")
            }
        } catch (e: Exception) {
            Timber.tag(LOG_TAG)
            Timber.e(null as Throwable?, "error in setBrazeUserGeoHash: ${e.message}")
        }
    }

    // Weather provider whose calls always fail
    @Suppress("unused")
    private fun getBrokenWeatherProvider(): WeatherDataGetter {
        return object : WeatherDataGetter {
            override fun simpleRaw(zipcode: String): JsonObject? {
                return null
            }

            override suspend fun full(zipcode: String): ApiResult<FullWeather.Response> {
                return Failure(ApiException("Fake exception"))
            }

            override fun fullRaw(zipcode: String): JsonObject? {
                return null
            }

            override suspend fun getAlerts(zipcode: String): ApiResult<AlertsData> {
                return Failure(ApiException("Fake error"))
            }

            override suspend fun simple(zipcode: String): ApiResult<SimpleWeather> {
                return Failure(ApiException(Exception("Fake Exception")))
            }

            override fun setApiMode(apiMode: String) {

            }
        }
    }
    //</editor-fold>

    private fun initializeFirebaseAnalytics() {
        firebaseAnalyticsManager = FirebaseAnalyticsManager(context)
    }

    private fun initTimberLogging() {
        Timber.plant(CrashReportingTree())
    }


    /**
     * The user has to have opted in via the UI for us to set up location listening for Braze
     * to actually work. This method attempts to initialize the [AppboyLocationService] if we
     * have user permission to do so.
     */
    private fun tryInitializeAppboyLocationService() {
        // All three checks must pass; once the flag is set, later calls return without asking
        // again.
        if (hasAppboySupport(context)
            && hasLocationAndBackgroundLocationPermissions()
            && !isAppboyLocationInitialized) {
            AppboyLocationService.requestInitialization(context)
            isAppboyLocationInitialized = true
        }
    }

    private fun updateUserOptOutOfSaleStatus() {
        Timber.tag(LOG_TAG)
        Timber.d("updateUserOptOutOfSaleStatus")
        // Cancelling first leaves only the newest update running.
        updateUserOutOfSaleJob?.cancel()
        // Runs on Dispatchers.Default from this scope; the Braze device id is read inside the
        // coroutine.
        updateUserOutOfSaleJob = launch {
            val deviceId = Appboy.getInstance(context).deviceId
            ccpaRepository.updateUserOptOutStatus(deviceId)

            // Runs only after the repository call returns, so comScore labels and the privacy
            // string reflect the new opt-out status.
            onUserOptOutOfSaleStatusDoneUpdating()
            updateUserOutOfSaleJob = null
        }
    }

    /**
     * Derives the IAB US privacy string: null when shouldCheckConsentStatusInCF is false,
     * otherwise "1YYY" if the user opted out of sale and "1YNY" if not; the two differ only in the
     * third character. The result, null included, is saved to shared preferences.
     */
    private fun onUserOptOutOfSaleStatusDoneUpdating() {
        // Safe place to update stuff in ComScore
        ComscoreWrapper.updatePersistentLabels()

        // Setting up the IAB US privacy string
        val iabPrivacyString: String? = if(!ccpaRepository.shouldCheckConsentStatusInCF()) {
            null
        } else if (ccpaRepository.hasUserOptedOutOfSale()) {
             "1YYY"
        } else {
            "1YNY"
        }
        Timber.tag(LOG_TAG)
        Timber.i("IAB privacy string: $iabPrivacyString")
        SharedPrefsUtils.saveIABUSPrivacyString(iabPrivacyString)
    }

    //<editor-fold desc="Global Application Event handling">
    //region <methods>
    private fun recheckBackgroundJobsState() {
        // Background location jobs run only while both foreground and background location are
        // granted; in every other case they are cancelled.
        if (hasLocationAndBackgroundLocationPermissions()) {
            HTVBackgroundLocationWorker.scheduleJobs(applicationContext)
        } else {
            HTVBackgroundLocationWorker.cancelJob(applicationContext)
        }
    }

    /**
     * With location permissions and the general notification channel both on, nothing changes;
     * otherwise all three alert features are turned off, and the user is told only if one was on
     * before.
     */
    private fun checkFollowMeWeather() {
        if(hasLocationAndBackgroundLocationPermissions() && isPushEnabled("notif_chan_general")) {
            Timber.tag(LOG_TAG)
            Timber.d("Can still execute Follow Me weather and display the notifications.")
        }
        else {
            // The earlier settings are read before they are reset, so the code can tell whether
            // the user lost a feature.
            val weatherMatters = SharedPrefsUtils.isFollowMeEnabled()
            val sevWeatherToggle = SharedPrefsUtils.isStormApproachingEnabled()
            val lightningNearby = SharedPrefsUtils.isLightningNearbyEnabled()

            val sevWeaTwc = weatherMatters || sevWeatherToggle || lightningNearby
            // All three are switched off, whether or not each was on.
            SharedPrefsUtils.setFollowMeEnabled(false)
            SharedPrefsUtils.setStormApproachingEnabled(false)
            SharedPrefsUtils.setLightningNearbyEnabled(false)

            //update the corresponding Braze custom attributes
            HTVEventTrackingUtils.setStormApproachingOn(false)
            HTVEventTrackingUtils.setLightningNearbyOn(false)
            HTVEventTrackingUtils.setFollowMeWeatherOn(context, false)

            HTVEventTrackingUtils.refreshUserSevereWeatherZips(context)

            if ( sevWeaTwc ) {
                // Only features that were on are unregistered, each in its own coroutine.
                if ( sevWeatherToggle ) launch { TwcUtils.unregisterForStormApproaching() }
                if ( lightningNearby ) launch { TwcUtils.unregisterForNearbyLightning() }

                // Picks the dialog: e.g. location granted with notifications off shows the
                // permissions dialog on API 26 and the push dialog on API 25; missing location
                // always shows the permissions dialog.
                if ( !hasLocationAndBackgroundLocationPermissions() ) {
                    Timber.tag(LOG_TAG)
                    Timber.w("Had weather services before but turned location permissions off.")
                    launch { showPermissionsRevokedModal() }
                }
                else if ( Build.VERSION.SDK_INT >= Build.VERSION_CODES.O ) {
                    Timber.tag(LOG_TAG)
                    Timber.w("Had weather services before but turned notification off in OS settings")
                    launch { showPermissionsRevokedModal() }
                }
                else {
                    Timber.tag(LOG_TAG)
                    Timber.w("Had weather services before but turned notification off in app")
                    launch { showPushRevokedModal() }
                }
            }
        }
    }

    /**
     * Polls every 500 ms, about 120 times within the 60 second limit; on timeout withTimeout
     * throws a cancellation exception that ends the launched coroutine without a dialog, and
     * SupervisorJob keeps sibling coroutines running.
     */
    suspend fun showPermissionsRevokedModal() {
        val timeout = 60000L
        withContext(Dispatchers.Main) {
            withTimeout(timeout) {
                // Wait for a visible, foregrounded activity other than the splash screen
                var activeActivity: HTVActivity? = null
                // Keeps waiting while no activity is both showing and in the foreground, or while
                // the splash screen is the active one.
                while (activeActivity == null || activeActivity is SplashActivity) {
                    delay(500)
                    activeActivity = Foreground.activeActivity?.takeIf { it.isShowing }?.takeIf { Foreground.isForeground }
                }

                Timber.tag(LOG_TAG)
                Timber.d("activeActivity: $activeActivity")
                PermissionRevokedDialog(activeActivity).show()
            }
        }
    }

    /**
     * Same wait and timeout as showPermissionsRevokedModal, but shows the push-revoked dialog.
     */
    suspend fun showPushRevokedModal() {
        val timeout = 60000L
        withContext(Dispatchers.Main) {
            withTimeout(timeout) {
                // Wait for a visible, foregrounded activity other than the splash screen
                var activeActivity: HTVActivity? = null
                while (activeActivity == null || activeActivity is SplashActivity) {
                    delay(500)
                    activeActivity = Foreground.activeActivity?.takeIf { it.isShowing }?.takeIf { Foreground.isForeground }
                }

                Timber.tag(LOG_TAG)
                Timber.d("activeActivity: $activeActivity")
                PushRevokedDialog(activeActivity).show()
            }
        }
    }

    /**
     * Initializes the Amazon Publisher Services ad SDK with our application ID.
     */
    private fun initAmazonPublisherServices() {
        // The SDK is set up with the app id from resources, allowed to use geolocation, and given
        // MRAID versions 1.0 to 3.0 under the CUSTOM policy.
        AdRegistration.getInstance(context.getString(R.string.amazon_app_id), context)
        AdRegistration.useGeoLocation(true)

        AdRegistration.setMRAIDSupportedVersions(arrayOf("1.0", "2.0", "3.0"))
        AdRegistration.setMRAIDPolicy(MRAIDPolicy.CUSTOM)
    }


    /**
     * Initializes Braze push notifications library (formerly known as appBoy).
     *
     * To disable this service, please remove the "com_appboy_api_key" key from the strings.xml file
     *
     */
    private fun initAppboy() {
        // Every Braze setup step is skipped when the API key resource is blank.
        if (hasAppboySupport(context)) {
            //Set our own broadcast receiver to process our own intents(deep linking...)
            Appboy.setCustomAppboyNotificationFactory(HTVAppboyReceiver())

            //Set our own In-App message listener
            AppboyInAppMessageManager.getInstance().setCustomInAppMessageManagerListener(HTVInAppMessageManagerListener())
            //Force In App messages to start listening when app starts
            AppboyInAppMessageManager.getInstance().ensureSubscribedToInAppMessageEvents(applicationContext)

            // Runs after the listeners are set; the check itself is deferred to a coroutine.
            checkIfBrazeTokenNeedsToBeReset()
        }
    }

    /**
     * If the AppBoy push token is empty, try to register the Firebase token
     * with AppBoy (get this by calling FirebaseInstanceId.getInstance().getToken(...)).
     */
    private fun checkIfBrazeTokenNeedsToBeReset() {
        // Waits 1.5 seconds before reading the token; getToken blocks, so it runs here on
        // Dispatchers.Default rather than on the main thread.
        launch {
            delay(1500)
            val brazeToken = Appboy.getInstance(context).appboyPushMessageRegistrationId
            // True for a null or blank token: null?.isBlank() gives null, which is != false; only
            // a non-blank token gives false.
            if (brazeToken?.isBlank() != false) {
                Timber.tag(TAG)
                Timber.d("Appboy push token is gone. Trying to reset it.")

                // Failures are logged and dropped, so Braze keeps no push token until a later
                // launch retries.
                try {
                    val token = FirebaseInstanceId.getInstance().getToken(context.getString(
                        R.string.gcm_sender_id), "FCM")
                    Timber.tag(TAG)
                    Timber.d("Resetting Appboy push token with Firebase's token.")
                    Appboy.getInstance(context).registerAppboyPushMessages(token)
                } catch (e: Exception) {
                    Timber.tag(TAG)
                    Timber.e(e, "Exception while automatically registering Firebase token with Appboy.")
                }
            } else {
                Timber.tag(TAG)
                Timber.d("Appboy push token is set.")
            }
        }
    }

    /**
     * Initializes Fresco with downsampling enabled.
     */
    private fun initFresco() {
        // Downsampling is enabled in the pipeline config before Fresco is initialized.
        val config = ImagePipelineConfig
                .newBuilder(context)
                .setDownsampleEnabled(true)
                .build()
        Fresco.initialize(context, config)
    }

    /**
     * Initializes comScore analytics.
     */
    private fun initComscore() {
        ComscoreWrapper.initComscore()
    }


    /**
     * Initializes Parse.ly with the URL built from the parsely_url, parsely_apikey and parsely_domain strings.
     */
    private fun initParsely() {
            // The three resources are joined with no separator, so any slashes or dots must
            // already be in the strings themselves.
            ParselyWrapper.initialize(
                context, context.getString(R.string.parsely_url) +
                    context.getString(R.string.parsely_apikey) +
                    context.getString(R.string.parsely_domain)
            )
    }

    /**
     * Creates and initializes the app config manager.
     */
    private fun initContentLayer() {
        // initialize runs inside also, before the assignment, so code reaching appConfig from
        // inside initialize still sees null.
        AppConfigManager(context).let { configManager ->
            appConfigManager = configManager.also {
                it.initialize()
            }
        }
    }

    /**
     * Sets the screen dimensions when the application is launched.
     */
    private fun setScreenDimensions() {
        try {
            // initialized is set to true only when all three values were read without an
            // exception.
            val metrics = context.resources.displayMetrics
            DataContext.screenDensity = metrics.density
            DataContext.screenWidth = metrics.widthPixels
            DataContext.screenHeight = metrics.heightPixels
            DataContext.initialized = true
        } catch (e: Exception) {
            Timber.tag(LOG_TAG)
            Timber.e(e, "error setting screen dimensions: ")
        }
    }

    private fun initFusedLocationHelper() {
        appInstanceFusedLocationHelper = FusedLocationApiHelper(context)
    }
    //</editor-fold>

    @Subscribe
    fun onAppForegrounded(event: AppStateEvent.OnAppForegroundedEvent) {
        // Runs on every foreground event, in this order.
        logEventReceived(event)

        // Starts a new opt-out refresh, replacing any one still running.
        updateUserOptOutOfSaleStatus()

        // Identify the user in Crashlytics by the Braze install tracking id
        Appboy.getInstance(this).installTrackingId.let { uuid ->
            if (uuid.isNotBlank()) {
                FirebaseCrashlytics.getInstance().setUserId(uuid)
            }
        }

        // Drop dynamic image resources that are no longer valid
        Application.dynamicImagesManager.clearAllInvalidResources()

        // Schedule or cancel background location jobs depending on the current permissions
        recheckBackgroundJobsState()

        // If follow me weather / storm approaching / lightning nearby were enabled but the needed
        // permissions or notifications were revoked, turn them off and tell the user.
        checkFollowMeWeather()

        // Appboy Location Service
        tryInitializeAppboyLocationService()
    }

    @Subscribe
    fun onAppBackgrounded(event: AppStateEvent.OnAppBackgroundedEvent) {
        logEventReceived(event)

        // Cleared on the first background event, so the first-launch flag stays true only for the
        // first foreground session.
        SharedPrefsUtils.setAppFirstLaunch(false)
    }

    @Subscribe
    fun onUserGrantedLocationPermission(event: UserGrantedLocationPermissionEvent) {
        logEventReceived(event)

        // A new grant may enable background location jobs and the Braze location service, so both
        // are checked again.
        recheckBackgroundJobsState()
        tryInitializeAppboyLocationService()
    }
    /**
     * Identifies that the App Config has been fetched from the backend. In this process it will:
     * - store the default zip code if none is set yet,
     * - update the push subscriptions with the standard alerts,
     * - update the current zip in Braze.
     *
     * @param  [event] carries the actual App Config data.
     */
    @Subscribe(sticky = true)
    fun onAppConfigUpdated(event: AppConfigUpdatedEvent) {
        // Sticky, so the latest config event is delivered on registration even if it was posted
        // before onCreate registered this object.
        logEventReceived(event)

        with(SharedPrefsUtils.getDefaultZipString()) {
            // A default zip is stored only when none exists yet; a null config zip is stored as an
            // empty string.
            if (isEmpty()) {
                ZipQueries.instance.add(event.appConfig.default_zipcode ?: "", "")
            }
        }

        // Null entries are dropped, and the whole step is skipped when the config has no standard
        // alerts.
        event.appConfig.alerts_standard?.filterNotNull()?.let {
            UserPushSubscriptions.instance.updateAndSubscribeToNewItems(context, it)
        }

        // Runs on every config update, after any default zip has been stored.
        HTVEventTrackingUtils.updateBrazeCurrentZip(context)
    }
    //endregion
    //</editor-fold>
}
