/*
 * Decides when to fetch the feed for a zip, runs the fetch through feedLoader and publishes the
 * outcome through LiveData fields and the view-state helper. Activity resume, a location-button
 * result and a manually selected zip all go through reloadFeedIfInfoIsOutdated, which fetches only
 * for a new valid zip, a load at least five minutes old, or changed saved coids on a saved feed.
 * Refresh and the error message call loadFeed directly and skip that check. On a saved feed,
 * savedCoids is a local copy of the stored coids that is refreshed before a load and pruned after
 * one. activityInitialized supplies the location getter and overlay view, and onActivityDestroyed
 * releases them.
 */
package com.torneren.android.app.feed

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData

import com.elnefen.magnumapi.network.Failure
import com.elnefen.magnumapi.network.Success
import com.elnefen.magnumapi.network.dewy.FullWeather
import com.elnefen.magnumapi.network.exception.ApiTimeoutException
import com.elnefen.magnumapi.network.exception.DewyApiException
import com.elnefen.magnumapi.network.model.data.Meta
import com.elnefen.magnumapi.network.model.unit.FeedUnit
import com.elnefen.magnumapi.network.model.unit.OnAirPromoUnit
import com.elnefen.magnumapi.network.model.unit.StoryUnit
import com.elnefen.magnumapi.network.model.unit.TopStoryUnit
import com.elnefen.magnumapi.network.model.unit.WeatherLeadUnit
import com.elnefen.magnumapi.network.model.unit.WeatherUnit
import com.torneren.android.app.R
import com.torneren.android.app.application.HTVViewModel
import com.torneren.android.app.application.IHeaderLoader
import com.torneren.android.app.data.local.ISavedContentManager
import com.torneren.android.app.feed.locationoverlay.LocationOverlay
import com.torneren.android.app.feed.locationoverlay.LocationOverlayPresenter
import com.torneren.android.app.utils.CoroutineDispatcherProvider
import com.torneren.android.app.utils.DataUtils
import com.torneren.android.app.utils.SingleLiveEvent
import com.torneren.android.app.utils.ZipQueries
import com.torneren.android.app.utils.kotlinextensions.waitUntilIsFalse
import com.torneren.android.app.utils.location.ActiveZipTracker
import com.torneren.android.app.utils.location.AddressResolver
import com.torneren.android.app.utils.location.LocationError
import com.torneren.android.app.utils.location.LocationGetter

import kotlinx.coroutines.launch
import kotlinx.coroutines.plus

/**
 * 5 * 60 * 1000 = 300000 ms, compared with >= in isFeedDataOld.
 */
private const val MAX_TIME_TO_RELOAD_FEED_MS = 5 * 60 * 1000 //5 minutes

class FeedViewModel(
        dispatchers: CoroutineDispatcherProvider,
        addressResolver: AddressResolver,
        private val feedLoader: FeedLoader,
        private val isSavedFeed: Boolean,
        private val savedContentManager: ISavedContentManager,
        private val headerLoader: IHeaderLoader
) : HTVViewModel(dispatchers), GetCurrentLocationButtonClickListener, ChangeLocationButtonClickListener, ZipSelectedListener {

    /**
     * Starting at 0 makes the age check huge on the first call, so the first reload always
     * fetches; it is set only after a successful load.
     */
    private var lastFeedLoad = 0L
    /**
     * Set when a reload is chosen, before the request finishes, and reused by refresh and error
     * retry.
     */
    private var currentShowingZip: String? = null
    /**
     * Null until activityInitialized and again after onActivityDestroyed; the location click then
     * does nothing because of the safe call.
     */
    private var locationGetter: LocationGetter? = null

    /**
     * The helper runs in this view model's coroutine scope with the UI dispatcher added.
     */
    val viewStateHelper = FeedViewStateHelper(this + dispatchers.ui)
    val viewState: LiveData<ViewState> = viewStateHelper.viewState
    val alertMessageId: SingleLiveEvent<Int> = viewStateHelper.alertMessageId
    val exceptionToSolve: SingleLiveEvent<Throwable> = viewStateHelper.exceptionToSolve
    val toggledZipPickerModal: SingleLiveEvent<Boolean> = viewStateHelper.toggledZipPickerModal
    val feedRenderingData = MutableLiveData<FeedRenderData>()
    val meta = MutableLiveData<Meta>()

    private val savedCoids = mutableListOf<Int>()

    /**
     * A location attempt shows a dialog at start; success and failure both hide it first. Success
     * records the zip and reloads, while failure shows the alert mapped by getErrorMessageResId
     * and passes any throwable on to be solved.
     */
    private val locationGetterCallback = object : LocationGetter.Callback {
        override fun onStartedFetchingLocation() {
            viewStateHelper.showDialog(R.string.loc_dialog_message)
        }

        override fun onLocationSuccess(zip: String) {
            viewStateHelper.hideDialog()
            ActiveZipTracker.onUserGotZipViaLocationButton(zip)
            reloadFeedIfInfoIsOutdated(zip, shouldShowDialog = true)
        }

        override fun onLocationFail(errorType: LocationError, error: Throwable?) {
            viewStateHelper.hideDialog()
            viewStateHelper.showAlert(getErrorMessageResId(errorType))
            if (error != null) {
                viewStateHelper.trySolvingIncorrectLocationSetting(error)
            }
        }
    }

    /**
     * Runs before the presenter below is built, since properties and init blocks run in
     * declaration order.
     */
    init {
        feedRenderingData.value = FeedRenderData(emptyList(), null)
        savedCoids.addAll(savedContentManager.savedCoids)
    }

    private var locationOverlayPresenter = LocationOverlayPresenter(
            viewStateHelper::toggleZipPickerOverlay,
            addressResolver,
            this,
            this,
            this
    )

    override fun onChangeLocationClick(currentShowingText: String) {
        locationOverlayPresenter.openOverlay(currentShowingText)
    }

    override fun onGetCurrentLocationClicked() {
        locationGetter?.requestCurrentLocation(locationGetterCallback)
    }

    override fun onZipSelected(zipQuery: ZipQueries.ZipQuery) {
        // A query with no zip is ignored.
        zipQuery.zip?.let {
            ActiveZipTracker.onUserManuallyInputtedZip(it)
            reloadFeedIfInfoIsOutdated(it, shouldShowDialog = true)
        }
    }

    fun onActivityResume() {
        launch {
            // The active zip is read only after waitUntilIsFalse returns, so the reload uses the
            // tracker's zip after that wait.
            waitUntilIsFalse(10000L) { ActiveZipTracker.shouldWaitForCurrentZipUpdate }
            reloadFeedIfInfoIsOutdated(ActiveZipTracker.getActiveZip(), shouldShowLoading = true)
        }
    }

    fun onActivityDestroyed() {
        locationGetter = null
        locationOverlayPresenter.cleanup()
    }

    private fun reloadFeedIfInfoIsOutdated(
        newZip: String?,
        shouldShowLoading: Boolean = false,
        shouldShowDialog: Boolean = false
    ) {
        if (isFeedDataOutdated(newZip)) {
            currentShowingZip = newZip

            // Recopying here makes the coids request match the store, and it makes
            // hasSavedCoidsChanged false until the store changes again.
            if(isSavedFeed) {
                savedCoids.clear()
                savedCoids.addAll(savedContentManager.savedCoids)
            }

            // A null zip leaves followMeZip unchanged.
            newZip?.let { ActiveZipTracker.followMeZip = it }

            loadFeed(newZip, shouldShowLoading, shouldShowDialog)
        }
    }

    /**
     * Example: same zip as shown, last load two minutes ago and unchanged saved coids give false,
     * so nothing is fetched.
     */
    private fun isFeedDataOutdated(zip: String?): Boolean =
        (isZipValidAndDifferentThanCurrent(zip)) || isFeedDataOld() || (isSavedFeed && hasSavedCoidsChanged())

    private fun isFeedDataOld(): Boolean =
        (System.currentTimeMillis() - lastFeedLoad) >= MAX_TIME_TO_RELOAD_FEED_MS

    /**
     * Only hash codes are compared, so the result depends on the hashCode of the stored
     * collection's type.
     */
    private fun hasSavedCoidsChanged(): Boolean =
        savedContentManager.savedCoids.hashCode() != savedCoids.hashCode()

    /**
     * A zip equal to the current one gives false whatever isValidZip would say.
     */
    private fun isZipValidAndDifferentThanCurrent(zip: String?): Boolean =
            zip != currentShowingZip && DataUtils.isValidZip(zip)

    private fun loadFeed(zip: String? = null, shouldShowLoading: Boolean = false, shouldShowDialog: Boolean = false) {
        launch(dispatchers.ui) {
            // No request is made, and lastFeedLoad stays unchanged, so the next check still finds
            // the data old.
            if (isSavedFeed && savedCoids.isEmpty()) {
                viewStateHelper.showNothingSavedUI()
            } else {
                if (shouldShowLoading) viewStateHelper.showLoadingFeed()
                if (shouldShowDialog) viewStateHelper.showDialog(R.string.loc_dialog_getting_data_message)
                locationOverlayPresenter.dismissIfShowing()

                val postingParams = HashMap<String, String>()
                if (zip != null) {
                    postingParams["zip"] = zip
                }

                if (isSavedFeed) {
                    // For example, savedCoids [12, 34] is sent as "12,34".
                    postingParams["coids"] = savedCoids.joinToString(",")
                }

                // Runs in the launched UI coroutine, so both branches update LiveData on the UI
                // dispatcher.
                when (val result = feedLoader.loadFeed(postingParams)) {
                    is Success -> onLoadedFeed(result.data)
                    is Failure -> onFeedFailedToLoad(result.error)
                }
            }
        }
    }

    private fun onLoadedFeed(data: FeedAndWeatherData) {
        viewStateHelper.hideDialog()
        // Only successful loads reset the five-minute age.
        lastFeedLoad = System.currentTimeMillis()

        viewStateHelper.showNormalFeedState()

        // The flattened list is both rendered and used for the saved-coid check, so units inside
        // sections count.
        val feedUnits = DataUtils.flattenSections(data.feedData.units)
        feedRenderingData.value = FeedRenderData(feedUnits, data.weatherData)

        // Feed meta replaces the current meta only when it is non-null and the current meta has no
        // ad_cat or an ad_cat of "inherit".
        if (data.feedData.meta != null && shouldReplaceCurrentMeta(meta.value)) {
            meta.value = data.feedData.meta
        }

        if (isSavedFeed) {
            // Saved coids that the feed did not return, in or out of sections, are dropped from
            // both the store and the local copy.
            removeInvalidCoidsFromSaved(feedUnits)
        }

        headerLoader.triggerUpdate()
    }

    private fun removeInvalidCoidsFromSaved(units: List<FeedUnit>) {
        // The store and the local copy drop the same list, which keeps them matching for the next
        // hash comparison.
        val oldSavedCoids = getSavedCoidsNotPresentInList(units)
        if (oldSavedCoids.isNotEmpty()) {
            savedContentManager.removeAll(oldSavedCoids)
            savedCoids.removeAll(oldSavedCoids)
        }
    }

    private fun getSavedCoidsNotPresentInList(units: List<FeedUnit>): List<Int> {
        val coidsFromFeed = getCoidsFromFeedUnits(units)
        // Filters the local copy that was requested, so coids saved while the request ran stay.
        return savedCoids.filterNot {
            coidsFromFeed.contains(it)
        }
    }

    /**
     * Takes at most one coid per unit from a type-specific field; other unit types and null fields
     * add nothing, and duplicates are kept.
     */
    private fun getCoidsFromFeedUnits(feedUnits: List<FeedUnit>): List<Int> {
        val coids = mutableListOf<Int>()

        feedUnits.forEach { feedUnit ->
            val coid = when (feedUnit) {
                is OnAirPromoUnit -> feedUnit.media?.coid
                is StoryUnit -> feedUnit.media?.coid
                is TopStoryUnit -> feedUnit.story?.coid
                is WeatherLeadUnit -> feedUnit.feature?.coid
                is WeatherUnit -> feedUnit.feature?.coid
                else -> null
            }

            coid?.let { coids.add(it) }
        }

        return coids
    }

    private fun onFeedFailedToLoad(exception: Exception) {
        viewStateHelper.hideDialog()
        // A timeout and a Dewy API error get their own UI; any other exception shows the generic
        // error.
        when (exception) {
            is ApiTimeoutException -> viewStateHelper.showTimeoutErrorUI()
            is DewyApiException -> viewStateHelper.showAlert(R.string.loc_dialog_getting_data_failed_message)
            else -> viewStateHelper.showGenericErrorUI()
        }
    }

    /**
     * Example: ad_cat "inherit" or "" gives true, while "news" gives false and keeps the current
     * meta.
     */
    fun shouldReplaceCurrentMeta(currentMeta: Meta?): Boolean {
        return currentMeta == null || currentMeta.ad_cat.isNullOrEmpty() || currentMeta.ad_cat == "inherit"
    }

    fun onRefreshTriggered() {
        // Calls loadFeed directly, without the outdated check, for the zip whose feed is shown.
        loadFeed(currentShowingZip)
    }

    fun onErrorMessageClicked() {
        // Unlike refresh, this retry shows the loading state.
        loadFeed(currentShowingZip, shouldShowLoading = true)
    }

    fun onSavedFeedTutorialOkBtnClicked() = viewStateHelper.hideSavedFeedTutorialPopup()

    fun onSavedContentCountClicked() = viewStateHelper.showSavedFeedTutorialPopup()

    fun dismissOverlayIfShowing() = locationOverlayPresenter.dismissIfShowing()

    /**
     * Must run before the location button has any effect, since it supplies the getter, and it
     * links the overlay view and presenter both ways.
     */
    fun activityInitialized(
        overlayView: LocationOverlay.View,
        locGetter: LocationGetter,
        activityMeta: Meta?
    ) {
        locationGetter = locGetter
        locationOverlayPresenter.init(overlayView)
        overlayView.presenter = locationOverlayPresenter
        // Meta passed in by the activity is set with no ad_cat check, unlike feed meta.
        activityMeta?.let { meta.value = activityMeta }
    }

    private fun getErrorMessageResId(error: LocationError) =
        when (error) {
            LocationError.NO_PERMISSION -> R.string.loc_permission_denied
            LocationError.PLAY_SERVICES_NOT_AVAILABLE -> R.string.play_services_unavail
            LocationError.LOCATION_NOT_ENABLED -> R.string.loc_unavail
            LocationError.FAILED_TO_GET_LOCATION -> R.string.loc_failed
            LocationError.COULD_NOT_GET_LOC_NAME -> R.string.loc_name_failed
            else -> R.string.loc_failed_unknown_error
        }

    /**
     * Starts as an empty list with null weather from init; weatherData stays null when the load
     * returns none.
     */
    data class FeedRenderData(val units: List<FeedUnit>, val weatherData: FullWeather.BodyResponse?)
}
