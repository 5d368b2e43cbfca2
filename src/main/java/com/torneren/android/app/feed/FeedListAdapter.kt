/*
 * Feeds a RecyclerView with a list of feed units and hands view-type choice, holder creation and
 * binding to FeedListViewUtils, while keeping the unit list, the latest weather body and the
 * measured row heights. Callers push data through setFeedRenderingData, which replaces the whole
 * list and redraws it. The adapter observes the activity lifecycle, re-binding weather lead rows
 * on start and emptying the ad view cache on stop. Holders call back into it to report heights,
 * load sponsor or MREC ads into a container, and pass location button clicks to optional
 * listeners.
 */
package com.torneren.android.app.feed

import android.view.ViewGroup
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.OnLifecycleEvent
import androidx.recyclerview.widget.LinearSmoothScroller
import androidx.recyclerview.widget.RecyclerView
import com.elnefen.magnumapi.network.dewy.FullWeather
import com.elnefen.magnumapi.network.model.unit.FeedUnit
import com.elnefen.magnumapi.network.model.unit.WeatherLeadUnit
import com.torneren.android.app.ads_analytics.POS_FEED_MREC
import com.torneren.android.app.ads_analytics.POS_SPONSOR
import com.torneren.android.app.ads_analytics.SPONSORED_SIZE
import com.torneren.android.app.ads_analytics.getMrecSizes
import com.torneren.android.app.ads_analytics.getPgTypeForActivity
import com.torneren.android.app.ads_analytics.setupAd
import com.torneren.android.app.application.HTVActivity
import com.torneren.android.app.feed.views.StoryViewHolder
import com.torneren.android.app.feed.views.TopStoryViewHolder
import com.torneren.android.app.utils.ViewCache
import com.torneren.android.app.utils.kotlinextensions.LOG_TAG
import timber.log.Timber

class FeedListAdapter @JvmOverloads constructor(private val activity: HTVActivity,
                      cache: ViewCache<in Int>? = null,
                      private val currentLocClickListener: GetCurrentLocationButtonClickListener? = null,
                      private val changeLocBtClickListener: ChangeLocationButtonClickListener? = null): RecyclerView.Adapter<RecyclerView.ViewHolder>(), LifecycleObserver {

    /**
     * Set only while attached, so scrollToUnit does nothing when the adapter is not on a list.
     */
    private var recyclerView: RecyclerView?= null
    var weatherData: FullWeather.BodyResponse? = null
        private set

    val adViewCache: ViewCache<Int>? = cache

    private val mUnits = mutableListOf<FeedUnit>()
    /**
     * Measured height for each adapter position, filled through setViewHeight. Entries are not
     * cleared when the unit list is replaced.
     */
    private val viewHeights = mutableMapOf<Int, Int>()

    // Registered after the unit list exists, since a started lifecycle dispatches ON_START right away
    init {
        activity.lifecycle.addObserver(this)
    }

    val isEmpty: Boolean get() = itemCount == 0

    override fun onAttachedToRecyclerView(recyclerView: RecyclerView) {
        super.onAttachedToRecyclerView(recyclerView)
        this.recyclerView = recyclerView
    }

    override fun onDetachedFromRecyclerView(recyclerView: RecyclerView) {
        this.recyclerView = null
        super.onDetachedFromRecyclerView(recyclerView)
    }

    /**
     * Ids equal positions, so an id follows the slot rather than the unit in it.
     */
    override fun getItemId(position: Int): Long {
        return position.toLong()
    }

    override fun getItemViewType(position: Int): Int {
        // Out-of-range positions give a null item, which is passed on as it is.
        val item = getItem(position)
        return FeedListViewUtils.getViewTypeInt(item)
    }

    override fun getItemCount(): Int {
        return mUnits.count()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return FeedListViewUtils.getViewHolder(parent, viewType, this)
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        FeedListViewUtils.setupView(holder, activity, this,
            getFeedDistance(position), position)
    }

    /**
     * Only the two story holder types have recycle hooks; other holders are left unchanged.
     */
    override fun onViewRecycled(holder: RecyclerView.ViewHolder) {
        if (holder is TopStoryViewHolder) {
            holder.onViewRecycled()
        } else if (holder is StoryViewHolder) {
            holder.onViewRecycled()
        }
    }

    fun setFeedRenderingData(feedRenderData: FeedViewModel.FeedRenderData) {
        mUnits.clear()
        mUnits.addAll(feedRenderData.units)
        // A render without weather keeps the earlier weather body instead of clearing it.
        if (feedRenderData.weatherData != null) {
            weatherData = feedRenderData.weatherData
        }
        // A full reload is used because the list is replaced wholesale.
        notifyDataSetChanged()
    }

    fun clearAdInstances() {
        adViewCache?.clear()
    }

    /**
     * Scrolls to the first matching unit; with no match, indexOfFirst gives -1 and nothing
     * happens.
     */
    fun scrollToUnit(condition: (FeedUnit) -> Boolean) {
        mUnits.indexOfFirst(condition).takeIf { it != -1 }?.let {
            // The one scroller instance is reused, so its target is set again on every call.
            smoothScroller.targetPosition = it
            recyclerView?.layoutManager?.startSmoothScroll(smoothScroller)
        }
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_START)
    fun onActivityStart() {
        updateViewsWhenActivityShows()
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_STOP)
    fun onActivityStop() {
        clearAdInstances()
    }

    /**
     * Only weather lead rows are re-bound when the activity shows again; other rows keep their
     * bound views.
     */
    private fun updateViewsWhenActivityShows() {
        mUnits.forEachIndexed { index, unit ->
            if (unit is WeatherLeadUnit) {
                notifyItemChanged(index)
            }
        }
    }

    fun getItem(position: Int): FeedUnit? = mUnits.getOrNull(position)

    fun setViewHeight(position: Int, height: Int) {
        viewHeights[position] = height
    }

    /**
     * Sums the heights of all rows above position. For example, heights 100 and 250 at positions 0
     * and 1 give 350 for position 2, and an unreported row adds 0. This costs linear time on each
     * bind.
     */
    private fun getFeedDistance(position: Int): Int {
        var dist = 0
        for (i in 0 until position) {
            dist += (viewHeights[i] ?: 0)
        }
        return dist
    }

    fun setupSponsorAd(viewholderPosition: Int, adContainer: ViewGroup, onFinishLoading: (Boolean) -> Unit) {
        val pgtype = getPgTypeForActivity(activity)
        val message = "setupSponsorAd. activity = ${activity.LOG_TAG} pgtype = $pgtype"
        // Timber applies this tag to the next log call only.
        Timber.tag(LOG_TAG)
        Timber.v(message)
        // The sponsor slot uses SPONSORED_SIZE and POS_SPONSOR; the rest matches the MREC setup.
        setupAd(activity, adViewCache, viewholderPosition, null, adContainer, SPONSORED_SIZE,
            POS_SPONSOR, pgtype, null, onFinishLoading)
    }

    fun setupMrecAd(viewholderPosition: Int, adContainer: ViewGroup, onFinishLoading: (Boolean) -> Unit) {
        val pgtype = getPgTypeForActivity(activity)
        val message = "setupMrecAd. activity = ${activity.LOG_TAG} pgtype = $pgtype"
        Timber.tag(LOG_TAG)
        Timber.v(message)
        // The MREC slot differs from the sponsor slot only in the sizes from getMrecSizes and
        // POS_FEED_MREC.
        setupAd(activity, adViewCache, viewholderPosition, null, adContainer, getMrecSizes(),
            POS_FEED_MREC, pgtype, null, onFinishLoading)
    }

    fun onGetCurrentLocationButtonClicked() {
        // Both listeners are optional, and a click is dropped when none was given.
        currentLocClickListener?.onGetCurrentLocationClicked()
    }

    fun onChangeLocationButtonClicked(currentDisplayedLoc: String) {
        changeLocBtClickListener?.onChangeLocationClick(currentDisplayedLoc)
    }

    private val smoothScroller = object: LinearSmoothScroller(activity) {
        override fun getVerticalSnapPreference(): Int {
            // SNAP_TO_START aligns the target's top with the list's top, rather than scrolling
            // only far enough to show it.
            return SNAP_TO_START
        }
    }
}
