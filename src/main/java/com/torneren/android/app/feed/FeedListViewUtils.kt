/*
 * Turns feed units into RecyclerView view holders for the feed adapter, in three steps that must
 * run in order. First, getViewTypeInt maps a FeedUnit to an integer view type. Next, getViewHolder
 * builds the holder for that integer. Last, setupView binds the unit at a position to the holder
 * and hooks up a size callback. The private constants are the only link between the first two
 * steps, so any new type needs a constant, a branch in both `when` blocks and a bind branch in
 * setupView. The object holds no state; item heights are stored through the adapter's
 * setViewHeight.
 */
package com.torneren.android.app.feed

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import com.elnefen.magnumapi.network.model.type.SectionStyle
import com.elnefen.magnumapi.network.model.type.UnitType
import com.elnefen.magnumapi.network.model.unit.FeedUnit
import com.elnefen.magnumapi.network.model.unit.HurricaneThreatMeterUnit
import com.elnefen.magnumapi.network.model.unit.NewsTeamUnit
import com.elnefen.magnumapi.network.model.unit.OnAirPromoUnit
import com.elnefen.magnumapi.network.model.unit.SectionUnit
import com.elnefen.magnumapi.network.model.unit.StoryUnit
import com.elnefen.magnumapi.network.model.unit.TabUnit
import com.elnefen.magnumapi.network.model.unit.TabboxUnit
import com.elnefen.magnumapi.network.model.unit.TopStoryUnit
import com.elnefen.magnumapi.network.model.unit.WeatherExtendedCarouselUnit
import com.elnefen.magnumapi.network.model.unit.WeatherHomeUnit
import com.elnefen.magnumapi.network.model.unit.WeatherHourlyCarouselUnit
import com.elnefen.magnumapi.network.model.unit.WeatherLeadUnit
import com.elnefen.magnumapi.network.model.unit.WeatherLocationUnit
import com.elnefen.magnumapi.network.model.unit.WeatherUnit
import com.elnefen.magnumapi.network.model.unit.WeatherWeekendUnit
import com.torneren.android.app.R
import com.torneren.android.app.application.HTVActivity
import com.torneren.android.app.customview.sizechangedlistener.SizeChangeListenerLayout
import com.torneren.android.app.feed.views.MrecUnitViewHolder
import com.torneren.android.app.feed.views.OnAirPromoViewHolder
import com.torneren.android.app.feed.views.SectionViewHolder
import com.torneren.android.app.feed.views.StoryViewHolder
import com.torneren.android.app.feed.views.TabboxViewHolder
import com.torneren.android.app.feed.views.TopStoryViewHolder
import com.torneren.android.app.feed.views.WeatherHomeViewHolder
import com.torneren.android.app.feed.views.WeatherLeadViewHolder
import com.torneren.android.app.feed.views.WeatherLocationViewHolder
import com.torneren.android.app.feed.views.WeatherViewHolder
import com.torneren.android.app.feed.views.extendedcarousel.WeatherExtendedCarouselViewHolder
import com.torneren.android.app.feed.views.filmstrip.FilmstripModuleViewHolder
import com.torneren.android.app.feed.views.hourlycarousel.WeatherHourlyCarouselViewHolder
import com.torneren.android.app.feed.views.hurricane.HurricaneThreatMeterViewHolder
import com.torneren.android.app.feed.views.newsteam.NewsTeamViewHolder
import com.torneren.android.app.feed.views.tab.TabViewHolder
import com.torneren.android.app.feed.views.weekend.WeatherWeekendViewHolder
import com.torneren.android.app.feed.weather.WeatherActivity
import com.torneren.android.app.utils.kotlinextensions.LOG_TAG

import timber.log.Timber

/**
 * Stateless singleton, so every adapter shares the same mapping, and calls from different feeds do
 * not affect each other.
 */
object FeedListViewUtils {

    //@formatter:off
    private const val VIEW_TYPE_BLANK = 0
    /**
     * Each value must be unique, because RecyclerView pools and reuses holders by this integer.
     * VIEW_TYPE_BLANK (0) has no branch in getViewHolder, so a blank unit always gets the empty
     * fallback holder.
     */
    private const val VIEW_TYPE_SECTION = 1
    private const val VIEW_TYPE_TAB = 2
    private const val VIEW_TYPE_TABBOX = 3
    private const val VIEW_TYPE_TOP_STORY = 4
    private const val VIEW_TYPE_STORY = 5
    private const val VIEW_TYPE_WEATHER_HOME = 6
    /**
     * VIEW_TYPE_SPONSOR is returned for sponsor units, but getViewHolder has no branch for 7, so
     * these units also get the empty fallback holder.
     */
    private const val VIEW_TYPE_SPONSOR = 7
    private const val VIEW_TYPE_WEATHER = 8
    /**
     * The "_WEATHER" variants (9, 11, 13) are chosen when the unit's style is
     * SectionStyle.weather. They build the same holder classes as their plain twins, but with the
     * `true` flag.
     */
    private const val VIEW_TYPE_WEATHER_WEATHER = 9
    private const val VIEW_TYPE_TAB_FILMSTRIP = 10
    private const val VIEW_TYPE_TAB_FILMSTRIP_WEATHER = 11
    private const val VIEW_TYPE_NEWS_TEAM = 12
    private const val VIEW_TYPE_NEWS_TEAM_WEATHER = 13
    private const val VIEW_TYPE_MREC = 14
    private const val VIEW_TYPE_HURRICANE_THREAT_METER = 15
    private const val VIEW_TYPE_WEATHER_LOCATION = 16
    private const val VIEW_TYPE_ON_AIR_PROMO = 17
    private const val VIEW_TYPE_WEATHER_LEAD = 18
    private const val VIEW_TYPE_WEATHER_HOURLY_CAROUSEL = 19
    private const val VIEW_TYPE_WEATHER_EXTENDED_CAROUSEL = 20
    private const val VIEW_TYPE_WEATHER_WEEKEND = 21
    //@formatter:on

    fun getViewTypeInt(unit: FeedUnit?): Int {
        // The default stays BLANK for a null unit and for any UnitType that falls into the empty
        // else branch.
        var returnType = VIEW_TYPE_BLANK

        if (unit != null) {
            val style = unit.style
            when (unit.type) {
                UnitType.section -> returnType = VIEW_TYPE_SECTION
                // A filmstrip holder needs both the TabUnit class and its filmstrip flag. A unit
                // typed `tab` that is not a TabUnit, or that has filmstrip false, gets the plain
                // VIEW_TYPE_TAB. For example, a filmstrip TabUnit with weather style gives 11, and
                // with any other style gives 10.
                UnitType.tab -> if (unit is TabUnit && unit.filmstrip) {
                    returnType = if (style === SectionStyle.weather) VIEW_TYPE_TAB_FILMSTRIP_WEATHER else VIEW_TYPE_TAB_FILMSTRIP
                } else {
                    returnType = VIEW_TYPE_TAB
                }
                UnitType.tabbox -> returnType = VIEW_TYPE_TABBOX
                UnitType.top_story -> returnType = VIEW_TYPE_TOP_STORY
                UnitType.story -> returnType = VIEW_TYPE_STORY
                UnitType.weather_home -> returnType = VIEW_TYPE_WEATHER_HOME
                UnitType.sponsor -> returnType = VIEW_TYPE_SPONSOR
                // For example, a weather unit with style SectionStyle.weather gives 9, which
                // getViewHolder turns into WeatherViewHolder.create(parent, true). Any other style
                // gives 8 and the `false` flag.
                UnitType.weather -> returnType = if (style === SectionStyle.weather) VIEW_TYPE_WEATHER_WEATHER else VIEW_TYPE_WEATHER
                UnitType.news_team -> returnType = if (style === SectionStyle.weather) VIEW_TYPE_NEWS_TEAM_WEATHER else VIEW_TYPE_NEWS_TEAM
                UnitType.mrec -> returnType = VIEW_TYPE_MREC
                UnitType.hurricane_threat_meter -> returnType = VIEW_TYPE_HURRICANE_THREAT_METER
                UnitType.weather_location -> returnType = VIEW_TYPE_WEATHER_LOCATION
                UnitType.on_air_promo -> returnType = VIEW_TYPE_ON_AIR_PROMO
                UnitType.weather_lead -> returnType = VIEW_TYPE_WEATHER_LEAD
                UnitType.weather_hourly_carousel -> returnType = VIEW_TYPE_WEATHER_HOURLY_CAROUSEL
                UnitType.weather_extended_carousel -> returnType = VIEW_TYPE_WEATHER_EXTENDED_CAROUSEL
                UnitType.weather_weekend -> returnType = VIEW_TYPE_WEATHER_WEEKEND
                else -> {}
            }
        }

        return returnType
    }

    fun getViewHolder(parent: ViewGroup, viewType: Int, adapter: FeedListAdapter): RecyclerView.ViewHolder {
        // Stays null unless one of the `when` branches matches, and the null check below uses that
        // to detect an unhandled view type.
        var vh: RecyclerView.ViewHolder? = null
        when (viewType) {
            VIEW_TYPE_SECTION -> vh = SectionViewHolder.create(parent)
            VIEW_TYPE_TAB -> vh = TabViewHolder.create(parent)
            VIEW_TYPE_TABBOX -> vh = TabboxViewHolder.create(parent)
            VIEW_TYPE_TOP_STORY -> vh = TopStoryViewHolder.create(parent)
            VIEW_TYPE_STORY -> vh = StoryViewHolder.create(parent)
            VIEW_TYPE_WEATHER_HOME -> vh = WeatherHomeViewHolder.create(parent)
            VIEW_TYPE_WEATHER -> vh = WeatherViewHolder.create(parent, false)
            VIEW_TYPE_WEATHER_WEATHER -> vh = WeatherViewHolder.create(parent, true)
            VIEW_TYPE_TAB_FILMSTRIP -> vh = FilmstripModuleViewHolder.create(parent, false)
            VIEW_TYPE_TAB_FILMSTRIP_WEATHER -> vh = FilmstripModuleViewHolder.create(parent, true)
            VIEW_TYPE_NEWS_TEAM -> vh = NewsTeamViewHolder.create(parent, false)
            VIEW_TYPE_NEWS_TEAM_WEATHER -> vh = NewsTeamViewHolder.create(parent, true)
            // Only the MREC and extended carousel holders receive the adapter at creation time.
            // The others get it later, through setupView.
            VIEW_TYPE_MREC -> vh = MrecUnitViewHolder.create(parent, adapter)
            VIEW_TYPE_HURRICANE_THREAT_METER -> vh = HurricaneThreatMeterViewHolder.create(parent)
            VIEW_TYPE_WEATHER_LOCATION -> vh = WeatherLocationViewHolder.create(parent)
            VIEW_TYPE_ON_AIR_PROMO -> vh = OnAirPromoViewHolder.create(parent)
            VIEW_TYPE_WEATHER_LEAD -> vh = WeatherLeadViewHolder.create(parent)
            VIEW_TYPE_WEATHER_HOURLY_CAROUSEL -> vh = WeatherHourlyCarouselViewHolder.create(parent)
            VIEW_TYPE_WEATHER_EXTENDED_CAROUSEL -> vh = WeatherExtendedCarouselViewHolder.create(parent, adapter)
            VIEW_TYPE_WEATHER_WEEKEND -> vh = WeatherWeekendViewHolder.create(parent)
        }
        // Reached for 0 (blank), 7 (sponsor) and any integer not listed above. It logs the view
        // type and returns an empty holder inflated with a null root, so the list keeps working
        // instead of crashing.
        if (vh == null) {
            Timber.tag(LOG_TAG)
            Timber.e(null as Throwable?, "Unexpected null ViewHolder. Returning empty view... $viewType")
            val view = LayoutInflater.from(parent.context).inflate(R.layout.linear_layout_container, null)
            vh = object : RecyclerView.ViewHolder(view) {}
        }
        // Non-null here because either a `when` branch or the fallback assigned it.
        return vh!!
    }

    fun setupView(
        viewHolder: RecyclerView.ViewHolder, activity: HTVActivity, adapter: FeedListAdapter, feedDistance: Int, position: Int
    ) {
        // The unit is looked up again by position, so the holder's class, chosen earlier from
        // getViewTypeInt, must still match the class of the item at that position.
        val unit = adapter.getItem(position)

        // clear listener to prevent weird stuff with RecycledViews
        clearSizeChangedListeners(viewHolder.itemView)
        // Each branch needs both the holder class and the unit class to match. On a mismatch, no
        // bind call runs and the holder keeps whatever it showed before, while the final else logs
        // the pair.
        if (viewHolder is SectionViewHolder && unit is SectionUnit) {
            viewHolder.setupView(unit, activity)
        } else if (viewHolder is TopStoryViewHolder && unit is TopStoryUnit) {
            viewHolder.setupView(unit, activity, feedDistance)
        } else if (viewHolder is OnAirPromoViewHolder && unit is OnAirPromoUnit) {
            viewHolder.setupView(unit, activity, feedDistance)
        } else if (viewHolder is NewsTeamViewHolder && unit is NewsTeamUnit) {
            viewHolder.setupView(unit, activity)
        } else if (viewHolder is TabViewHolder && unit is TabUnit) {
            // TabViewHolder is always bound with `true`. A TabUnit reaches either this branch or
            // the filmstrip branch below, depending only on which holder getViewTypeInt and
            // getViewHolder produced.
            viewHolder.setupView(unit, activity, true, feedDistance)
        } else if (viewHolder is FilmstripModuleViewHolder && unit is TabUnit) {
            viewHolder.setupView(unit, activity, feedDistance)
        } else if (viewHolder is TabboxViewHolder && unit is TabboxUnit) {
            viewHolder.setupView(unit, activity, feedDistance)
        } else if (viewHolder is WeatherViewHolder && unit is WeatherUnit) {
            viewHolder.setupView(unit, activity, feedDistance, adapter, position)
        } else if (viewHolder is StoryViewHolder && unit is StoryUnit) {
            viewHolder.setupView(unit, activity, feedDistance)
        } else if (viewHolder is WeatherLocationViewHolder && unit is WeatherLocationUnit) {
            viewHolder.setupView(unit, activity, adapter)
        } else if (viewHolder is MrecUnitViewHolder) {
            viewHolder.setupView(position)
        } else if (viewHolder is WeatherLeadViewHolder && unit is WeatherLeadUnit) {
            // The third argument is true everywhere except inside WeatherActivity, so the same
            // unit can render differently depending on the hosting screen.
            viewHolder.setupView(unit, activity, activity !is WeatherActivity, feedDistance, adapter, position)
        } else if (viewHolder is WeatherHourlyCarouselViewHolder && unit is WeatherHourlyCarouselUnit) {
            viewHolder.setupView(unit)
        } else if (viewHolder is WeatherWeekendViewHolder && unit is WeatherWeekendUnit) {
            viewHolder.setupView(unit)
        } else if (viewHolder is WeatherExtendedCarouselViewHolder && unit is WeatherExtendedCarouselUnit) {
            viewHolder.setupView(unit)
        } else if (viewHolder is WeatherHomeViewHolder && unit is WeatherHomeUnit) {
            // WeatherViewHolder, WeatherLeadViewHolder and WeatherHomeViewHolder are the only
            // holders given both the adapter and the position when bound.
            viewHolder.setupView(unit, activity, feedDistance, adapter, position)
        } else if (viewHolder is HurricaneThreatMeterViewHolder && unit is HurricaneThreatMeterUnit) {
            viewHolder.setupView(unit, adapter, feedDistance, activity)
        } else {
            // Even after this error, the size callback below is still attached, so the adapter
            // keeps receiving heights for this position.
            Timber.tag(LOG_TAG)
            Timber.e(null as Throwable?, "Unexpected unknown viewholder/unit combination. Returning empty view... VH=$viewHolder Unit=$unit")
        }

        // see if this view holder will need to be listened to for size changes to calculate proper feed distances
        setSizeChangedListener(adapter, viewHolder.itemView, position)
    }

    /**
     * When a view is recycled, clear any previously attached listeners to prevent weird issues
     *
     * @param view the root layout of the viewholder that implements [SizeChangeListenerLayout]
     */
    private fun clearSizeChangedListeners(view: View) {
        // Only roots that implement SizeChangeListenerLayout have a callback to clear. This runs
        // before binding, so layout changes during binding cannot report a height against the
        // position this recycled view held before.
        if (view is SizeChangeListenerLayout) {
            view.setSizeChangeCallback(null)
        }
    }

    /**
     * Attach a size change callback to the view so the adapter can keep feed distances up to date
     *
     * @param view     the root layout of the viewholder that implements [SizeChangeListenerLayout]
     * @param position the position of the view to update
     * @param adapter  the adapter of the feed unit that may need to listen for feed changes
     */
    private fun setSizeChangedListener(adapter: FeedListAdapter, view: View, position: Int) {
        // The lambda captures the position at bind time and ignores the first callback argument,
        // forwarding only the height. For example, a view bound at position 3 that grows to 480
        // calls adapter.setViewHeight(3, 480). A negative position, or a root that is not a
        // SizeChangeListenerLayout, gets no callback and is logged instead.
        if (view is SizeChangeListenerLayout && position >= 0) {
            view.setSizeChangeCallback { _, h -> adapter.setViewHeight(position, h) }
        } else {
            Timber.tag(LOG_TAG)
            // The adapter keeps no height for this position, so its feed distance calculation
            // leaves this item out of its measurements.
            Timber.e(null as Throwable?, "FeedUnit Viewholder with root layout not implementing SizeChangeListenerLayout. Feed distance calculation will not be accurate. Unit: ${adapter.getItem(position)}")
        }
    }
}
