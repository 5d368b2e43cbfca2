package com.torneren.android.app.feed

import android.os.Bundle
import android.view.View
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.ListView

import androidx.appcompat.app.ActionBarDrawerToggle
import androidx.appcompat.app.AlertDialog
import androidx.core.view.GravityCompat
import androidx.drawerlayout.widget.DrawerLayout
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

import com.google.android.gms.common.api.ResolvableApiException
import com.elnefen.magnumapi.network.model.data.Meta
import com.torneren.android.app.R
import com.torneren.android.app.activity.HTVMainAppbarActivity
import com.torneren.android.app.feed.locationoverlay.LocationOverlayView
import com.torneren.android.app.utils.AdViewCache
import com.torneren.android.app.utils.MenuItemFinder
import com.torneren.android.app.utils.kotlinextensions.LOG_TAG
import com.torneren.android.app.utils.kotlinextensions.setVisible
import com.torneren.android.app.utils.location.LocationGetter

import timber.log.Timber

/**
 * A screen showing one feed (its type from [getFeedType]) with the weather of the active zip:
 * the list, pull to refresh, the loading, error and timeout views and the zip picker overlay.
 * The state comes from [FeedViewModel]; subclasses give the layout and its views.
 */
abstract class BaseFeedActivity : HTVMainAppbarActivity() {

    lateinit var feedViewModel: FeedViewModel
        private set

    protected lateinit var feedListAdapter: FeedListAdapter

    private var progressDialog: AlertDialog? = null

    /**
     * Whether the appbar's weather button opens the weather screen.
     */
    open val enableAppbarWeather: Boolean = true

    abstract fun getLayoutFileId(): Int

    /**
     * The feed requested from the server, e.g. "main" or "weather".
     */
    abstract fun getFeedType(): String?

    /**
     * A title replaces the station logo in the appbar; null keeps the logo.
     */
    open fun getScreenTitle(): String? = null

    open fun getMainScreenRoot(): View? = null

    abstract fun getRecyclerView(): RecyclerView

    abstract fun getLoadingSpinnerView(): View?

    abstract fun getErrorView(): View?

    abstract fun getErrorTimeoutView(): View?

    open fun getSwipeRefreshLayout(): SwipeRefreshLayout? = null

    /**
     * The meta used until the feed brings its own, e.g. one built from the screen's ad tag.
     */
    open fun provideInitialMeta(): Meta? = null

    /**
     * Analytics only this screen sends, once the screen's meta is known.
     */
    open fun sendSpecificActivityAnalytics() {}

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(getLayoutFileId())
        setupAppbar(enableAlerts = true, weatherEnabled = enableAppbarWeather, title = getScreenTitle())

        feedViewModel = ViewModelProviders.of(this, FeedViewModelFactory(getFeedType())).get(FeedViewModel::class.java)

        setupViews()
        observeViewModel()

        val locationOverlay: LocationOverlayView = findViewById(R.id.locationOverlay)
        feedViewModel.activityInitialized(locationOverlay, LocationGetter(this, this), provideInitialMeta())

        setupMobileAdhesionAd()
    }

    override fun onResume() {
        super.onResume()
        feedViewModel.onActivityResume()
    }

    override fun onDestroy() {
        progressDialog?.dismiss()
        feedViewModel.onActivityDestroyed()
        super.onDestroy()
    }

    override fun onBackPressed() {
        val drawerLayout = findViewById<DrawerLayout?>(R.id.drawerLayout)
        if (drawerLayout != null && drawerLayout.isDrawerOpen(GravityCompat.START)) {
            drawerLayout.closeDrawer(GravityCompat.START)
        } else {
            super.onBackPressed()
        }
    }

    open fun setupViews() {
        feedListAdapter = FeedListAdapter(this, AdViewCache(), feedViewModel, feedViewModel)
        getRecyclerView().layoutManager = LinearLayoutManager(this)
        getRecyclerView().adapter = feedListAdapter

        getSwipeRefreshLayout()?.setOnRefreshListener {
            feedViewModel.onRefreshTriggered()
        }
        getErrorView()?.setOnClickListener { feedViewModel.onErrorMessageClicked() }
        getErrorTimeoutView()?.setOnClickListener { feedViewModel.onErrorMessageClicked() }
    }

    private fun observeViewModel() {
        feedViewModel.viewState.observe(this, Observer { onViewStateChanged(it) })
        feedViewModel.feedRenderingData.observe(this, Observer { onFeedListChanged(it) })
        feedViewModel.meta.observe(this, Observer {
            meta = it
            sendScreenViewAnalytics()
            sendSpecificActivityAnalytics()
        })
        feedViewModel.alertMessageId.observe(this, Observer { showHtvToast(it) })
        feedViewModel.exceptionToSolve.observe(this, Observer {
            try {
                (it as? ResolvableApiException)?.startResolutionForResult(this, REQUEST_CHECK_LOCATION_SETTINGS)
            } catch (ex: Exception) {
                Timber.tag(LOG_TAG).e(ex, "Could not resolve the location settings")
            }
        })
        feedViewModel.toggledZipPickerModal.observe(this, Observer { show ->
            findViewById<View>(R.id.locationOverlay).setVisible(show)
        })
    }

    /**
     * Shows the views the state asks for. The list stays visible while refreshing.
     */
    protected open fun onViewStateChanged(state: ViewState) {
        getRecyclerView().setVisible(state.showFeed)
        getLoadingSpinnerView()?.setVisible(state.showLoadingFeed)
        getErrorView()?.setVisible(state.showGenericError)
        getErrorTimeoutView()?.setVisible(state.showTimeoutError)
        if (!state.showRefreshing) {
            getSwipeRefreshLayout()?.isRefreshing = false
        }

        val dialogMessageId = state.dialogMessageId
        if (dialogMessageId == null) {
            progressDialog?.dismiss()
            progressDialog = null
        } else {
            progressDialog?.dismiss()
            progressDialog = AlertDialog.Builder(this)
                .setMessage(dialogMessageId)
                .setCancelable(false)
                .show()
        }
    }

    open fun onFeedListChanged(feedRenderData: FeedViewModel.FeedRenderData) {
        feedListAdapter.setFeedRenderingData(feedRenderData)
    }

    /**
     * The "adTag" extra the screen was started with; null when absent.
     */
    fun getAdTagFromIntent(): String? = intent.getStringExtra("adTag")

    /**
     * The ad tag of the app config's menu item for this endpoint; null when there is none.
     */
    fun getAdTagFromAppConfig(endpoint: String): String? =
        MenuItemFinder.getMenuItemWithMatchingEndpoint(app.appConfig?.menu, endpoint)?.ad_tag

    /**
     * Fills the navigation drawer, if the layout has one, with the app config's menu; the appbar's
     * menu button opens it. Tapping an item closes the drawer and opens the item.
     */
    fun setupDrawer() {
        val drawerLayout = findViewById<DrawerLayout?>(R.id.drawerLayout) ?: return
        appbar?.let { toolbar ->
            val toggle = ActionBarDrawerToggle(this, drawerLayout, toolbar, R.string.drawer_open, R.string.drawer_close)
            drawerLayout.addDrawerListener(toggle)
            toggle.syncState()
        }
        val menuList = findViewById<ListView>(R.id.drawerMenuList)
        val menuItems = app.appConfig?.menu.orEmpty()

        menuList.adapter = ArrayAdapter(this, android.R.layout.simple_list_item_1, menuItems.map { it.text.orEmpty() })
        menuList.onItemClickListener = AdapterView.OnItemClickListener { _, _, position, _ ->
            drawerLayout.closeDrawer(GravityCompat.START)
            app.deeplinkSolver.handleMenuItem(this, menuItems[position])
        }
    }

    companion object {
        const val REQUEST_CHECK_LOCATION_SETTINGS = 95
    }
}
