/*
 * Binds a weather lead unit into a RecyclerView row. The row shows location, current conditions, a
 * mini outlook of up to four day parts, detail rows, navigation buttons and a sponsor ad.
 * setupView must run on each bind: it stores the unit and the adapter's weather data in fields
 * that the setup helpers and click lambdas read later. An expandable section of five row groups is
 * toggled by applying a cloned ConstraintSet under an AutoTransition, and the expanded flag lives
 * on the holder. While a transition runs, isAnimationHappening mutes content-change accessibility
 * events from the show more/less button, and a tapped toggle moves accessibility focus when the
 * transition ends.
 */
package com.torneren.android.app.feed.views

import android.view.View
import android.view.ViewGroup
import android.view.accessibility.AccessibilityEvent
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintSet
import androidx.recyclerview.widget.RecyclerView
import androidx.transition.AutoTransition
import androidx.transition.Transition
import androidx.transition.TransitionListenerAdapter
import androidx.transition.TransitionManager
import com.google.android.material.button.MaterialButton
import com.elnefen.android.hub.androidutils.miscellaneous.setVisible
import com.elnefen.magnumapi.network.dewy.FullWeather
import com.elnefen.magnumapi.network.model.data.Meta
import com.elnefen.magnumapi.network.model.unit.MiniOutlookItem
import com.elnefen.magnumapi.network.model.unit.WeatherDayPart
import com.elnefen.magnumapi.network.model.unit.WeatherLeadUnit
import com.torneren.android.app.R
import com.torneren.android.app.application.Application
import com.torneren.android.app.application.HTVActivity
import com.torneren.android.app.feed.FeedListAdapter
import com.torneren.android.app.support.setOnFeedClickListener
import com.torneren.android.app.utils.HtvDateUtils
import com.torneren.android.app.utils.Navigator
import com.torneren.android.app.utils.SharedPrefsUtils
import com.torneren.android.app.utils.getWeatherIconAccessibilityText
import com.torneren.android.app.utils.getWeatherIconDrawableResId
import com.torneren.android.app.utils.kotlinextensions.LOG_TAG
import com.torneren.android.app.utils.kotlinextensions.accessibilityFullFocus
import com.torneren.android.app.utils.kotlinextensions.getFormattedChancePrecip
import com.torneren.android.app.utils.kotlinextensions.getFormattedTempInF
import com.torneren.android.app.utils.kotlinextensions.inflate
import com.torneren.android.app.utils.kotlinextensions.setAccessibilityInfo
import kotlinx.android.extensions.LayoutContainer
import kotlinx.android.synthetic.main.unit_weather_lead.*
import kotlinx.android.synthetic.main.unit_weather_lead.view.*
import timber.log.Timber

/**
 * The constructor is private, so instances come only from create. containerView is the
 * LayoutContainer root that the synthetic view properties resolve against.
 */
class WeatherLeadViewHolder private constructor(override val containerView: View) : RecyclerView.ViewHolder(containerView), LayoutContainer {

    /**
     * Assigned at the start of every setupView. Each setup helper and the button lambdas read it,
     * so none of them may run before the first bind.
     */
    private lateinit var wlUnit: WeatherLeadUnit
    /**
     * Copied from the adapter on each bind. Only setupWillItRain reads it, and null hides the
     * will-it-rain row.
     */
    var weatherData: FullWeather.BodyResponse? = null

    /**
     * Runs once per holder, not per bind, so the accessibility delegate and the will-it-rain
     * listener are installed a single time. containerView is already assigned as a constructor
     * property, so the synthetic views resolve here.
     */
    init {
        setupAccessibility()

        val willItRainRoot: LinearLayout = containerView.findViewById(R.id.weatherLead_willItRainRoot)
        willItRainRoot.setOnClickListener {
            Navigator.startSevereWeatherAlertsActivity(itemView.context)
        }
    }

    /**
     * IDs of the row groups shown only when expanded; both ConstraintSet builders toggle exactly
     * these five.
     */
    private val viewsToHide: Array<Int> by lazy {
        arrayOf(
            R.id.humidityRowGroup,
            R.id.sunriseRowGroup,
            R.id.sunsetRowGroup,
            R.id.recordHighRowGroup,
            R.id.recordLowRowGroup
        )
    }

    /**
     * Clones the current layout constraints and then marks the five groups VISIBLE. A fresh set is
     * built on each call, so it starts from whatever the layout holds at that moment.
     */
    private fun getConstraintSetExpanded(): ConstraintSet {
        val constraintSetExpanded = ConstraintSet()
        constraintSetExpanded.clone(containerView.constraintLayout)

        viewsToHide.forEach {
            constraintSetExpanded.setVisibility(it, ConstraintSet.VISIBLE)
        }

        return constraintSetExpanded
    }

    /**
     * Mirror of the expanded builder: the same clone, with the five groups set to GONE.
     */
    private fun getConstraintSetCollapsed(): ConstraintSet {
        val constraintSetCollapsed = ConstraintSet()
        constraintSetCollapsed.clone(containerView.constraintLayout)

        viewsToHide.forEach {
            constraintSetCollapsed.setVisibility(it, ConstraintSet.GONE)
        }

        return constraintSetCollapsed
    }

    /**
     * The state belongs to the holder rather than the unit, so a recycled holder carries it into
     * its next bind.
     */
    var expanded = false
    /**
     * True between transition start and end; the show more/less accessibility delegate reads it.
     */
    var isAnimationHappening = false

    /**
     * setupView reapplies the stored expanded flag last, with moveFocus false, so a bind never
     * moves accessibility focus.
     */
    fun setupView(
        wlUnit: WeatherLeadUnit,
        activity: HTVActivity,
        shouldDisplayBlackBackground: Boolean,
        feedDistance: Int,
        adapter: FeedListAdapter,
        position: Int
    ) {
        this.wlUnit = wlUnit
        this.weatherData = adapter.weatherData

        setupBackground(shouldDisplayBlackBackground)
        setupLocationInfo()
        setupCurrentWeatherInfo()
        setupWillItRain()
        setupWeatherDataBlockInfo()
        setupButtons(adapter, feedDistance, activity.meta)
        setupSponsorAd(adapter, position)

        setExpandedState(expanded)
    }

    private fun setupAccessibility() {
        locationTv.setAccessibilityInfo(true)
        showMoreLessBt.accessibilityDelegate = object : View.AccessibilityDelegate() {
            override fun onInitializeAccessibilityEvent(host: View?, event: AccessibilityEvent?) {
                // While a transition runs, TYPE_WINDOW_CONTENT_CHANGED events from the button skip
                // super, so the swapped label is not announced. Every other event type, and every
                // event when no transition runs, is initialized normally.
                if (isAnimationHappening && event != null && event.eventType == AccessibilityEvent.TYPE_WINDOW_CONTENT_CHANGED) {
                    Timber.tag(LOG_TAG).d("not calling super on onInitializeAccessibilityEvent for showMoreLessBt. Don't want to announce the new button text.")
                } else {
                    super.onInitializeAccessibilityEvent(host, event)
                }
            }
        }
    }

    private fun setupBackground(shouldDisplayBlackBackground: Boolean) {
        // Rows are recycled, so both branches set the drawable and the alpha. Otherwise a black
        // background at 0.3 alpha could carry over to a unit that should have none.
        if (shouldDisplayBlackBackground) {
            backgroundIv.setImageResource(R.drawable.shape_rounded_rec_black)
            backgroundIv.alpha = 0.3f
        } else {
            backgroundIv.setImageDrawable(null)
            backgroundIv.alpha = 1f
        }
    }

    private fun setupSponsorAd(
        adapter: FeedListAdapter,
        adapterPosition: Int
    ) {
        // The adapter decides whether the ad shows and reports it through the callback, which
        // shows or hides the ad and its label container together.
        adapter.setupSponsorAd(adapterPosition, sponsorAdContainer) { isVisible ->
            wl_sponsorAdAndLabelContainer.setVisible(isVisible)
        }
    }

    private fun setupLocationInfo() {
        // Null or blank parts are dropped before joining. City Dayton with state OH gives "Dayton,
        // OH", a blank state gives "Dayton", and both missing gives an empty string.
        locationTv.text = listOf(wlUnit.city, wlUnit.state).filter { !it.isNullOrBlank() }.joinToString(", ")
        currentZipTv.text = wlUnit.zip
    }

    private fun setupCurrentWeatherInfo() {
        // A missing temperature shows "?". The same text goes into the Fahrenheit content
        // description, so screen readers hear the placeholder too.
        val currentTempText: String = wlUnit.temp?.toString() ?: "?"
        wl_currentTempValueTv.text = currentTempText
        wl_currentTempContainer.contentDescription = itemView.context.getString(R.string.weather_degrees_fahrenheit_desc, currentTempText)

        currentWeatherConditionsIconImg.setImageResource(getWeatherIconDrawableResId(wlUnit.icon))

        val feelsLikeText: String = wlUnit.feelsLike?.toString() ?: "?"
        feelsLikeValueTv.text = String.format(itemView.context.resources.getString(R.string.weather_temp_f), feelsLikeText)
        feelsLikeValueTv.contentDescription = itemView.context.getString(R.string.weather_degrees_fahrenheit_desc, feelsLikeText)

        weatherConditionTv.text = wlUnit.conditions

        // A null chance stays null here. The view then shows "?", while the description helper
        // substitutes "unknown".
        val chancePrecipText = wlUnit.chancePrecip?.let { it.getFormattedChancePrecip(itemView.context) }
        weatherLead_chancePrecipTv.text = chancePrecipText ?: "?"
        setPrecipChanceContentDescription(weatherLead_chancePrecipTv, chancePrecipText)
    }

    private fun setupWillItRain() {
        // Null weather data, a missing message or a blank message all hide the whole clickable
        // row.
        val willItRainText = weatherData?.current?.when_will_it_rain ?: ""
        weatherLead_willItRainRoot.setVisible(willItRainText.isNotBlank())
        weatherLead_willItRainTV.text = willItRainText

        // The bell is on when at least one of the three alert preferences is enabled. The same
        // check picks "enabled" or "not enabled" for the icon description.
        val isAnyWeatherAlertsEnabled = SharedPrefsUtils.isFollowMeEnabled()
            || SharedPrefsUtils.isStormApproachingEnabled()
            || SharedPrefsUtils.isLightningNearbyEnabled()

        weatherLead_willItRainIV.setImageResource(
            if (isAnyWeatherAlertsEnabled) {
                R.drawable.vector_bell_on
            } else {
                R.drawable.vector_bell_off
            }
        )

        weatherLead_willItRainIV.contentDescription = itemView.context.getString(
            R.string.weather_lead_when_will_rain_icon_desc,
            if (isAnyWeatherAlertsEnabled) "enabled" else "not enabled"
        )
    }

    private fun setupWeatherDataBlockInfo() {
        // Null when the unit has no tz_long. Every outlook row then hides, because showRow
        // requires a non-null value.
        val isAfter5PmInUserTimeZone = wlUnit.tz_long?.let {
            HtvDateUtils.checkIfIsAfterHour(17, it)
        }

        setupSingleRowOfMiniOutlook(
            WeatherDayPart.TODAY,
            isAfter5PmInUserTimeZone,
            todayLabelTv,
            todayConditionsImg,
            todayConditionTempTv,
            todayChancePrecipImg,
            todayChancePrecipTv
        )

        setupSingleRowOfMiniOutlook(
            WeatherDayPart.TONIGHT,
            isAfter5PmInUserTimeZone,
            tonightLabelTv,
            tonightConditionsImg,
            tonightConditionTempTv,
            tonightChancePrecipImg,
            tonightChancePrecipTv
        )

        setupSingleRowOfMiniOutlook(
            WeatherDayPart.TOMORROW,
            isAfter5PmInUserTimeZone,
            tomorrowLabelTv,
            tomorrowConditionsImg,
            tomorrowConditionTempTv,
            tomorrowChancePrecipImg,
            tomorrowChancePrecipTv
        )

        setupSingleRowOfMiniOutlook(
            WeatherDayPart.TOMORROW_NIGHT,
            isAfter5PmInUserTimeZone,
            tomorrowNightLabelTv,
            tomorrowNightConditionsImg,
            tomorrowNightConditionTempTv,
            tomorrowNightChancePrecipImg,
            tomorrowNightChancePrecipTv
        )

        // In the last branch, both values fill the wind template and the result is trimmed.
        windConditionTv.text = if (wlUnit.windDirection.isNullOrBlank()) "?" // null or blank
            else if (wlUnit.windSpeed == null) "" // only have wind direction
            else String.format(itemView.resources.getString(R.string.weather_lead_wind_text), wlUnit.windDirection, wlUnit.windSpeed).trim()

        // Each detail row falls back to "?" when its value is null.
        humidityConditionTv.text = wlUnit.humidity?.let { String.format(itemView.resources.getString(R.string.weather_lead_humidity_percent), it) } ?: "?"
        sunriseConditionTv.text = wlUnit.sunrise ?: "?"
        sunsetConditionTv.text = wlUnit.sunset ?: "?"
        recordHighConditionTv.text = wlUnit.recordHigh?.let { it.getFormattedTempInF(itemView.context) } ?: "?"
        recordLowConditionTv.text = wlUnit.recordLow?.let { it.getFormattedTempInF(itemView.context) } ?: "?"
    }

    private fun setupSingleRowOfMiniOutlook(
        dayPart: WeatherDayPart,
        isAfter5PmInUserTimeZone: Boolean?,
        dayPartLabelTv: TextView,
        conditionsImgView: ImageView,
        conditionsTempTv: TextView,
        chancePrecipImg: ImageView,
        chancePrecipTv: TextView
    ) {
        // The first item matching the day part wins; later duplicates are ignored.
        val outlookForDayPart: MiniOutlookItem? = wlUnit.miniOutlook.find { it.dayPart == dayPart }

        // A row needs data and a known time. TODAY hides when the flag is true and TOMORROW_NIGHT
        // hides when it is false. A true flag therefore shows TONIGHT, TOMORROW and
        // TOMORROW_NIGHT; a false flag shows TODAY, TONIGHT and TOMORROW.
        val showRow = outlookForDayPart != null
            && isAfter5PmInUserTimeZone != null
            && !(dayPart == WeatherDayPart.TODAY && isAfter5PmInUserTimeZone)
            && !(dayPart == WeatherDayPart.TOMORROW_NIGHT && !isAfter5PmInUserTimeZone)

        arrayOf(
            dayPartLabelTv,
            conditionsImgView,
            conditionsTempTv,
            chancePrecipImg,
            chancePrecipTv
        ).forEach { it.setVisible(showRow) }

        // Views are filled whenever data exists, even when the time rule hides the row. With no
        // data, the previous content stays in the hidden views.
        if (outlookForDayPart != null) {
            with(dayPartLabelTv.context) {
                conditionsImgView.setImageResource(getWeatherIconDrawableResId(outlookForDayPart.icon))
                conditionsImgView.contentDescription = getString(getWeatherIconAccessibilityText(outlookForDayPart.icon))
                conditionsTempTv.text = outlookForDayPart.temp.getFormattedTempInF(this)

                val chancePrecipText = outlookForDayPart.chancePrecip.getFormattedChancePrecip(this)
                chancePrecipTv.text = chancePrecipText
                setPrecipChanceContentDescription(chancePrecipTv, chancePrecipText)
            }
        }
    }

    private fun setupButtons(adapter: FeedListAdapter, feedDistance: Int, meta: Meta?) {
        alertsCountTv.apply {
            // Zero alerts hide the button and drop its listener, so a recycled row cannot open
            // alerts for a unit without any.
            if (wlUnit.alerts > 0) {
                visibility = View.VISIBLE
                text = String.format(itemView.context.getString(R.string.weather_alerts_count), wlUnit.alerts)
                setOnFeedClickListener(feedDistance, meta) {
                    Navigator.startWeatherAlertsActivity(context)
                }
            } else {
                visibility = View.GONE
                setOnClickListener(null)
            }
        }

        closingsCountTv.apply {
            // If closings are disabled for this app, or if the number of closings for this Weather Lead is 0, then we hide the Closings button
            val shouldShowClosingsBt = Application.INSTANCE.appConfig?.closings_enabled == true && wlUnit.closings > 0

            // A null appConfig or a null flag fails the == true check, so the button hides just as
            // it does when closings are off.
            if (shouldShowClosingsBt) {
                visibility = View.VISIBLE
                text = String.format(itemView.context.getString(R.string.weather_closings_count), wlUnit.closings)
                setOnFeedClickListener(feedDistance, meta) {
                    Navigator.startClosingsActivity(context)
                }
            } else {
                visibility = View.GONE
                setOnClickListener(null)
            }
        }

        // These lambdas read wlUnit when tapped, so changeLocation passes the zip of whichever
        // unit is bound at that moment.
        locateMeBt.setOnClickListener {
            adapter.onGetCurrentLocationButtonClicked()
        }

        changeLocationBt.setOnClickListener {
            adapter.onChangeLocationButtonClicked(wlUnit.zip)
        }

        // The three scroll buttons get reusable action objects instead of lambdas, and each one
        // hands its filter to adapter.scrollToUnit.
        hourlyBt.setOnFeedClickListener(feedDistance, meta, HourlyButtonAction(adapter))
        tenDayBt.setOnFeedClickListener(feedDistance, meta, ExtendedButtonAction(adapter))
        weekendBt.setOnFeedClickListener(feedDistance, meta, WeekendButtonAction(adapter))

        viewInteractiveRadarTxt.setOnFeedClickListener(feedDistance, meta) {
            Navigator.startInteractiveRadar(itemView.context, Application.INSTANCE.appConfig?.menu, wlUnit.radarUrl)
        }

        // This button uses a plain listener rather than setOnFeedClickListener, unlike the feed
        // buttons above.
        showMoreLessBt.setOnClickListener { toggleExpanded() }
    }

    /**
     * Tap path: flips the flag and asks for focus to move once the transition ends.
     */
    private fun toggleExpanded() {
        setExpandedState(!expanded, moveFocus = true)
    }

    /**
     * Records the flag before applying it, so the layout and the button text, description and icon
     * always match this.expanded.
     */
    private fun setExpandedState(expanded: Boolean, moveFocus: Boolean = false) {
        this.expanded = expanded

        setGroupsVisibility(expanded, moveFocus)
        setupShowMoreButton(showMoreLessBt, expanded)
    }

    private fun setGroupsVisibility(expandedState: Boolean, moveFocus: Boolean) {
        // Expanding is slower than collapsing: 425 ms to reveal the five groups, 125 ms to hide
        // them.
        val constraintSet = if (expandedState) getConstraintSetExpanded() else getConstraintSetCollapsed()

        val animationTime = if (expandedState) 425L else 125L
        val constraintLayoutTransition = AutoTransition()
        constraintLayoutTransition.duration = animationTime

        // A new listener is created for each transition. Its captured expandedState and moveFocus
        // decide where focus goes at the end.
        constraintLayoutTransition.addListener(object : TransitionListenerAdapter() {
            override fun onTransitionStart(transition: Transition) {
                isAnimationHappening = true
                super.onTransitionStart(transition)
            }

            override fun onTransitionEnd(transition: Transition) {
                // After a tap, focus moves to the first revealed label on expand and returns to
                // the button on collapse; a bind leaves it where it is. The flag is cleared only
                // after focus has moved.
                if (moveFocus && expandedState) {
                    humidityLabelTv.accessibilityFullFocus()
                } else if (moveFocus) {
                    showMoreLessBt.accessibilityFullFocus()
                }
                isAnimationHappening = false
            }
        })

        // beginDelayedTransition must come before applyTo, so that the constraint change is
        // captured and animated rather than applied at once.
        TransitionManager.beginDelayedTransition(containerView.constraintLayout, constraintLayoutTransition)
        constraintSet.applyTo(containerView.constraintLayout)
    }

    private fun setPrecipChanceContentDescription(textView: TextView, chancePrecipText: String?) {
        // Null text becomes the word "unknown" inside the precipitation description.
        textView.contentDescription = textView.context.getString(R.string.weather_precip_chance_desc, chancePrecipText ?: "unknown")
    }



    companion object {
        /**
         * The only way to build a holder: it inflates unit_weather_lead against the given parent.
         */
        fun create(parent: ViewGroup): WeatherLeadViewHolder {
            val view = parent.inflate(R.layout.unit_weather_lead)
            return WeatherLeadViewHolder(view)
        }

        /**
         * Needs only the button. A true state gives the show-less text and description with an up
         * arrow; false gives the show-more set with a down arrow.
         */
        fun setupShowMoreButton(button: MaterialButton, expandedState: Boolean) {
            button.text = button.resources.getString(if (expandedState) R.string.weather_lead_show_less_bt else R.string.weather_lead_show_more_bt)
            button.contentDescription = button
                .resources
                .getString(
                    if (expandedState) R.string.weather_show_less_btn_desc else R.string.weather_show_more_btn_desc
                )
            button.setIconResource(if (expandedState) R.drawable.vector_arrow_up else R.drawable.vector_arrow_down)
        }
    }
}
