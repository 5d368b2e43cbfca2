/*
 * Shows a toolbar with current weather, a news-alert count with an expandable alerts tray, and a
 * saved-content count, all fed by sticky header-data events. As a lifecycle observer it subscribes
 * on start and unsubscribes on stop. On resume it re-syncs its dropdown to process-wide companion
 * state, so every window's appbar shows the same tray state. displayActionbarAlerts must supply a
 * tray before the alerts dropdown can open or close; until then show and hide only log a warning.
 * Incoming header data flows through updateHeaderData into per-field update methods, each of which
 * skips values equal to its cache.
 */
package com.torneren.android.app.customview.appbar

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.OnLifecycleEvent

import com.elnefen.magnumapi.network.dewy.SimpleWeather
import com.elnefen.magnumapi.network.model.content.NewsAlert
import com.elnefen.magnumapi.network.model.data.HeaderAlertsData
import com.elnefen.magnumapi.network.model.data.NowcastData
import com.torneren.android.app.R
import com.torneren.android.app.ads_analytics.AnalyticsService
import com.torneren.android.app.ads_analytics.firebase.FirebaseEvent
import com.torneren.android.app.application.Application
import com.torneren.android.app.application.HTVActivity
import com.torneren.android.app.data.local.SavedContentManager
import com.torneren.android.app.support.events.HeaderDataUpdatedEvent
import com.torneren.android.app.support.events.logEventReceived
import com.torneren.android.app.support.events.registerToEventBus
import com.torneren.android.app.support.events.unregisterFromEventBus
import com.torneren.android.app.utils.Navigator
import com.torneren.android.app.utils.SharedPrefsUtils
import com.torneren.android.app.utils.ViewUtils
import com.torneren.android.app.utils.kotlinextensions.LOG_TAG
import com.torneren.android.app.utils.kotlinextensions.setAccessibilityInfo
import com.torneren.android.app.utils.getWeatherIconAccessibilityText
import com.torneren.android.app.utils.getWeatherIconDrawableResId

import java.util.Arrays

import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

import timber.log.Timber

class HTVMainAppbar @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = R.attr.toolbarStyle) : androidx.appcompat.widget.Toolbar(context, attrs, defStyleAttr), LifecycleObserver {
    /**
     * Stays null until displayActionbarAlerts is called; show, hide and the tray updates all
     * depend on it.
     */
    private var actionbarTray: ActionbarTray? = null
    /**
     * The three caches let repeated identical events skip view work.
     */
    private var cachedNowcast: NowcastData? = null
    private var cachedWeather: SimpleWeather? = null
    private var cachedAlerts: Array<NewsAlert>? = null
    /**
     * Per-instance state, compared with appCurrentActiveDropdown on resume to detect changes made
     * by another window.
     */
    private var currentActiveDropdown: Int = NO_DROPDOWN
    /**
     * When true, onResume leaves this appbar's dropdown as it is instead of matching the shared
     * state.
     */
    var shouldDropdownStartCollapsed: Boolean = false
    var weatherClickEnabled: Boolean = true
    /**
     * Supplies analytics metadata; while null, the events are sent with null meta.
     */
    var htvActivity: HTVActivity? = null

    companion object {
        private val NO_DROPDOWN = 0
        private val ALERTS_DROPDOWN = 1

        /**
         * Lives in the companion, so it is shared by every appbar instance in the process.
         */
        private var appCurrentActiveDropdown: Int = NO_DROPDOWN
        /**
         * Set to false the first time a dropdown opens and never reset here, so alerts open the
         * tray automatically only once per process.
         */
        private var appAlertsNeverShown: Boolean = true
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_START)
    fun onStart() {
        // Because the subscription is sticky, the last HeaderDataUpdatedEvent is delivered right
        // after registering.
        registerToEventBus()
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_RESUME)
    fun onResume() {
        /* Maintain the consistency of the dropdowns by ensuring that all windows' appbar
         * dropdowns share the same state.
         */
        if (!shouldDropdownStartCollapsed) {
            // Arms are checked in order, so equal states hit the first arm. For example, if this
            // appbar is open and another window closed its tray, shared NO_DROPDOWN differs from
            // local ALERTS_DROPDOWN and hideAlertsDropdown runs.
            when (appCurrentActiveDropdown) {
                currentActiveDropdown -> {} /* no change in state, don't do anything */
                NO_DROPDOWN -> hideAlertsDropdown()
                ALERTS_DROPDOWN -> showAlertsDropdown()
            }
        }

        // Refreshed on every resume, so changes to saved content made in other screens show up on
        // return.
        updateSavedCount()
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_STOP)
    fun onStop() {
        // Events posted while stopped are missed, but the sticky event is redelivered on the next
        // start.
        unregisterFromEventBus()
    }

    /**
     * Sets the action bar tray that will be expanded/collapsed when the alerts button is clicked.
     *
     * @param actionbarTray tray that will be expanded/collapsed
     */
    fun displayActionbarAlerts(actionbarTray: ActionbarTray) {
        this.actionbarTray = actionbarTray

        // Both views are made visible here, so they appear only once a tray is supplied.
        findViewById<RelativeLayout>(R.id.mainAppbarForecastBt).visibility = View.VISIBLE
        findViewById<ConstraintLayout>(R.id.mainAppbarAlertsView).visibility = View.VISIBLE

        findViewById<ImageButton>(R.id.mainAppbarAlertsIconIV).setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                // Analytics
                AnalyticsService.instance.sendEvent(htvActivity?.meta, "navigation", "header", "alerts", 0L)

                // Analytics Firebase
                Application.INSTANCE.firebaseAnalyticsManager.sendEvent(FirebaseEvent.UserInteractedWithAlertIcon())

                // Toggle dropdown.
                if (currentActiveDropdown == ALERTS_DROPDOWN) hideAlertsDropdown()
                else if (cachedAlerts != null && cachedAlerts!!.isNotEmpty()) showAlertsDropdown()
            }
        })
    }

    /**
     * Delivered on the main thread because the handler touches views.
     */
    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    fun onHeaderDataUpdatedEvent(event: HeaderDataUpdatedEvent) {
        logEventReceived(event)
        updateHeaderData(event.headerData)
    }

    /**
     * Sets the title TextView to the specified string and makes it visible.
     *
     * @param title String to set the header to
     */
    fun setAppbarTitle(title: String) {
        findViewById<TextView>(R.id.appbarTitleTV).text = title
        findViewById<TextView>(R.id.appbarTitleTV).visibility = View.VISIBLE
        findViewById<TextView>(R.id.appbarTitleTV).setAccessibilityInfo(true)
    }

    /**
     * Hides the logo ImageView.
     */
    fun hideLogo() {
        findViewById<View>(R.id.appbarLogoIV).visibility = View.GONE
    }

    private fun updateHeaderData(data: HeaderAlertsData) {
        // Converted to an array so updateNewsAlerts can compare it element-wise with the cache.
        val alerts = data.alertbar.alerts.toTypedArray()
        updateNewsAlerts(alerts)
        updateWeather(data.weather)
        updateNowcast(data.nowcast)
    }

    private fun showAlertsDropdown() {
        val alertsTray = actionbarTray
        if (alertsTray == null) {
            Timber.tag(LOG_TAG).w("trying to show alerts dropdown with no tray")
            return
        }
        // Returning early keeps repeated calls from re-running the tray animation or touching
        // shared state.
        if (currentActiveDropdown == ALERTS_DROPDOWN) return

        findViewById<ImageButton>(R.id.mainAppbarAlertsIconIV).contentDescription = resources.getString(R.string.appbar_alerts_desc) + " expanded"
        findViewById<ImageView>(R.id.mainAppbarAlertsCaret).visibility = View.VISIBLE
        // The count is hidden while expanded and the caret shown; hideAlertsDropdown reverses
        // both.
        findViewById<TextView>(R.id.mainAppbarAlertsCountTV).visibility = View.INVISIBLE

        alertsTray.showDropdown()
        currentActiveDropdown = ALERTS_DROPDOWN

        // Records the change for other windows, which match it in their onResume.
        appCurrentActiveDropdown = ALERTS_DROPDOWN
        appAlertsNeverShown = false
    }

    private fun hideAlertsDropdown() {
        val alertsTray = actionbarTray
        if (alertsTray == null) {
            Timber.tag(LOG_TAG).w("trying to hide alerts dropdown with no tray")
            return
        }
        // Only an open dropdown is closed, so calling this when already collapsed has no effect.
        if (currentActiveDropdown != ALERTS_DROPDOWN) return

        findViewById<ImageButton>(R.id.mainAppbarAlertsIconIV).contentDescription = resources.getString(R.string.appbar_alerts_desc) + " collapsed"
        findViewById<ImageView>(R.id.mainAppbarAlertsCaret).visibility = View.INVISIBLE
        findViewById<TextView>(R.id.mainAppbarAlertsCountTV).visibility = View.VISIBLE

        alertsTray.hideDropdown()
        currentActiveDropdown = NO_DROPDOWN

        appCurrentActiveDropdown = NO_DROPDOWN
    }

    private fun updateNowcast(nowcast: NowcastData?) {
        // Null clears the tray only when something was cached. For example, cached X then null
        // sends null to the tray, and a second null returns here.
        if (nowcast == null && cachedNowcast == null) return
        // Equality relies on NowcastData's equals.
        if (nowcast != null && nowcast == cachedNowcast) return
        cachedNowcast = nowcast
        actionbarTray?.updateNowcast(nowcast)
    }

    private fun updateWeather(swd: SimpleWeather?) {
        // Unlike nowcast, a null weather leaves the last shown values in place.
        if (swd == null) return
        if (swd == cachedWeather) return
        cachedWeather = swd

        // For a temp_f of 72 this gives " 72°".
        val formattedTemp = " " + swd.current.temp_f + "\u00b0"
        // The temperature view may be absent from the layout.
        findViewById<TextView?>(R.id.mainAppbarForecastTempTV)?.text = formattedTemp

        val weatherIconSpriteName = swd.current.icon_name
        // Stores the icon group's resource id in shared prefs, separately from the drawable shown
        // below.
        SharedPrefsUtils.setWeatherIconResId(ViewUtils.findWeatherIconInWeatherIconGroup(weatherIconSpriteName))
        findViewById<ImageView>(R.id.mainAppbarForecastIcon).setImageResource(getWeatherIconDrawableResId(weatherIconSpriteName))

        val iconDescription = context.getString(getWeatherIconAccessibilityText(weatherIconSpriteName))
        // The description joins the label, icon text and temperature, such as "label: icon text:
        // 72°".
        findViewById<RelativeLayout>(R.id.mainAppbarForecastBt).contentDescription = context.getString(R.string.appbar_weather_desc) + ": " + iconDescription + ": " + formattedTemp

        // The listener is set only here, so before the first weather arrives, tapping this button
        // does not open the weather activity.
        findViewById<RelativeLayout>(R.id.mainAppbarForecastBt).setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                // Checked at click time, so toggling weatherClickEnabled takes effect without
                // re-setting the listener.
                if (weatherClickEnabled) {
                    // Analytics
                    AnalyticsService.instance.sendEvent(htvActivity?.meta, "navigation", "header", "weather", 0L)

                    // Analytics Firebase
                    Application.INSTANCE.firebaseAnalyticsManager.sendEvent(FirebaseEvent.UserInteractedWithWeatherIcon())

                    Navigator.startWeatherActivity(context)
                }
            }
        })
    }

    private fun updateNewsAlerts(alerts: Array<NewsAlert>) {
        // Arrays.equals with a null cache is false, so the first list, even an empty one, always
        // updates the count.
        if (Arrays.equals(alerts, cachedAlerts)) return
        cachedAlerts = alerts

        // update alerts count
        val numAlerts = alerts.size
        findViewById<TextView>(R.id.mainAppbarAlertsCountTV).text = numAlerts.toString()
        // Zero alerts reads "No alerts", and three read "3 alerts".
        findViewById<TextView>(R.id.mainAppbarAlertsCountTV).contentDescription = if (numAlerts > 0) numAlerts.toString() + " alerts" else "No alerts"

        val alertsTray = actionbarTray
        // Without a tray only the count updates, although the cache has already been replaced.
        if (alertsTray == null) return
        alertsTray.updateAlertsData(alerts)
        // A non-empty list opens the tray only while appAlertsNeverShown is true, and an empty
        // list closes it.
        if (alerts.isNotEmpty() && appAlertsNeverShown) showAlertsDropdown()
        else if (alerts.isEmpty()) hideAlertsDropdown()
    }

    private fun updateSavedCount() {
        // If three items are saved and MAX_COUNT is 10, the label reads "3/10".
        val (savedCount, maxSaved) = SavedContentManager.savedCoids.size to SavedContentManager.MAX_COUNT
        findViewById<TextView>(R.id.mainAppbarSavedCountTV).text = "$savedCount/$maxSaved"
    }
}
