/*
 * Base for activities that show the main appbar and, optionally, native screens loaded from the
 * network. A subclass sets its layout, then calls setupAppbar, which makes the R.id.appbar view
 * the support action bar and a lifecycle observer. A title switches it to titled mode with an up
 * arrow. When alerts are enabled they are displayed at setup and again on every resume except the
 * first. The native-screen helpers read the title and ad tag from the intent and run a load, show
 * and retry cycle with a progress bar.
 */
package com.torneren.android.app.activity

import android.os.Bundle
import android.view.MenuItem
import android.view.View
import androidx.lifecycle.ViewModelProviders
import com.elnefen.magnumapi.network.ApiResult
import com.elnefen.magnumapi.network.Failure
import com.elnefen.magnumapi.network.Success
import com.elnefen.magnumapi.network.model.data.Meta
import com.torneren.android.app.R
import com.torneren.android.app.ads_analytics.firebase.FirebaseEvent
import com.torneren.android.app.application.AppConstants
import com.torneren.android.app.application.HTVActivity
import com.torneren.android.app.customview.appbar.ActionbarTray
import com.torneren.android.app.customview.appbar.AppbarViewModel
import com.torneren.android.app.customview.appbar.AppbarViewModelFactory
import com.torneren.android.app.customview.appbar.HTVMainAppbar
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

abstract class HTVMainAppbarActivity : HTVActivity() {

    private var appbarViewModel: AppbarViewModel? = null

    /**
     * Keeps setupAppbar's enableAlerts so onResume can display the alerts again.
     */
    private var shouldEnableAlerts = false

    var appbar: HTVMainAppbar? = null

    /**
     * True until the first onResume, which follows the setup call in onCreate.
     */
    private var firstOnResume = true

    override fun onCreate(savedInstanceState: Bundle?) {
        appbarViewModel = ViewModelProviders.of(this, AppbarViewModelFactory()).get(AppbarViewModel::class.java)
        super.onCreate(savedInstanceState)
    }

    private fun prepareAppbar(enableAlerts: Boolean, dropdownStartCollapsed: Boolean) {
        // The layout must be set already; without an R.id.appbar view no action bar is set, yet
        // the alerts flag is still stored.
        appbar = findViewById(R.id.appbar)

        if (appbar != null) {
            appbar!!.htvActivity = this
            appbar!!.shouldDropdownStartCollapsed= dropdownStartCollapsed

            setSupportActionBar(appbar!!)
            lifecycle.addObserver(appbar!!)
        }

        shouldEnableAlerts = enableAlerts
        if (enableAlerts) {
            setAppbarAlertsEnabled()
        }
    }

    override fun onResume() {
        super.onResume()

        // With setupAppbar(enableAlerts = true) in onCreate, the first resume only clears
        // firstOnResume, and each later resume, such as returning from another screen, displays
        // the alerts again.
        if (shouldEnableAlerts) {
            if (firstOnResume)
            // The first time only the flag is cleared; the alerts were already set in prepareAppbar()
            {
                firstOnResume = false
            } else {
                if (shouldEnableAlerts) {
                    setAppbarAlertsEnabled()
                }
            }
        }
    }

    private fun hideAppbarLogoAndSetTitle(title: String) {
        appbar?.let {
            it.hideLogo()
            it.setAppbarTitle(title)
        }
    }

    private fun setAppbarWeatherClickEnabled(enabled: Boolean) {
        appbar?.let {
            it.weatherClickEnabled = enabled
        }
    }

    private fun setAppbarUpEnabled() {
        val actionBar = supportActionBar
        if (actionBar != null) {
            actionBar!!.setHomeButtonEnabled(true)
            actionBar!!.setDisplayHomeAsUpEnabled(true)
            actionBar!!.setHomeAsUpIndicator(R.drawable.logo_up_indicator)
        }
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == android.R.id.home) {
            // Home taps are logged as station-logo interactions and then passed to super, so the
            // usual up handling still runs.
            firebaseAnalyticsManager.sendEvent(FirebaseEvent.UserInteractedWithStationLogo())
        }

        return super.onOptionsItemSelected(item)
    }

    protected fun setupAppbar(enableAlerts: Boolean = false, weatherEnabled: Boolean = false, title: String? = null, shouldDropdownStartCollapsed: Boolean = false) {
        prepareAppbar(enableAlerts, shouldDropdownStartCollapsed)

        // Only a non-null title selects titled mode: weather clicks set, logo hidden, up arrow
        // shown. Without a title, weatherEnabled is ignored.
        if (title != null) {
            setAppbarWeatherClickEnabled(weatherEnabled)
            hideAppbarLogoAndSetTitle(title)
            setAppbarUpEnabled()
        }
    }

    /**
     * A native screen opened from the menu: the appbar with the intent's title, and the intent's ad
     * tag, when there is one, as the screen's meta with its mobile adhesion ad.
     */
    protected fun setupNativeScreenFromIntent() {
        // A missing title extra becomes an empty string, so native screens always use titled mode.
        setupAppbar(weatherEnabled = true, title = intent.getStringExtra(AppConstants.BUNDLE_ARG_APP_BAR_TITLE).orEmpty())

        dataType = AppConstants.MEDIA_TYPE_NATIVE_SCREEN
        // A missing or blank ad tag leaves meta as it was and shows no adhesion ad; a non-blank
        // tag is used as the ad category, ad tag and analytics screen name.
        intent.getStringExtra(AppConstants.BUNDLE_ARG_AD_TAG)?.takeIf { it.isNotBlank() }?.let { adTag ->
            meta = Meta().apply {
                ad_cat = adTag
                ad_dfp_tagV2 = adTag
                analytics_screenname = adTag
            }
            setupMobileAdhesionAd()
        }
    }

    /**
     * Loads a native screen's data with its progress bar shown, then shows it; a failure shows the
     * error container, whose tap loads again. The screen view is sent after each load.
     */
    protected fun <T> loadNativeScreen(load: suspend () -> ApiResult<T>, show: (T) -> Unit) {
        // Both views must exist in the subclass's layout.
        val errorContainer = findViewById<View>(R.id.errorContainer)
        val progressBar = findViewById<View>(R.id.progressBar)
        // A tap on the error view calls this method again with the same lambdas, starting a new
        // load.
        errorContainer.setOnClickListener { loadNativeScreen(load, show) }
        launch(Dispatchers.Main) {
            errorContainer.visibility = View.GONE
            progressBar.visibility = View.VISIBLE
            val result = load()
            progressBar.visibility = View.GONE
            when (result) {
                is Success -> show(result.data)
                is Failure -> errorContainer.visibility = View.VISIBLE
            }
            // Sent after a failure as well as after a success.
            sendScreenViewAnalytics()
        }
    }

    private fun setAppbarAlertsEnabled() {
        // The layout must hold an ActionbarTray at R.id.actionbar_tray_frag; the hard cast fails
        // otherwise, even when appbar is null.
        val actionbarTrayFragment = supportFragmentManager
            .findFragmentById(R.id.actionbar_tray_frag) as ActionbarTray
        appbar?.displayActionbarAlerts(actionbarTray = actionbarTrayFragment)
    }
}
