/*
 * Weather feed screen built on the shared feed activity. It supplies the layout, views and feed
 * type the base class asks for. The background follows the weather icon stored in shared
 * preferences and is refreshed on setup and on every feed change. Incoming units are forced to the
 * weather section style, and the first meta comes from an ad tag.
 */
package com.torneren.android.app.feed.weather

import android.view.View
import android.widget.FrameLayout
import android.widget.RelativeLayout
import androidx.recyclerview.widget.RecyclerView
import com.facebook.drawee.view.SimpleDraweeView
import com.elnefen.magnumapi.network.model.data.Meta
import com.elnefen.magnumapi.network.model.type.SectionStyle
import com.torneren.android.app.R
import com.torneren.android.app.ads_analytics.AnalyticsService
import com.torneren.android.app.ads_analytics.HTVEventTrackingUtils
import com.torneren.android.app.feed.BaseFeedActivity
import com.torneren.android.app.feed.FeedViewModel
import com.torneren.android.app.utils.ImageUtils
import com.torneren.android.app.utils.SharedPrefsUtils

class WeatherActivity : BaseFeedActivity() {

    override val enableAppbarWeather: Boolean = false
    override fun getLayoutFileId(): Int = R.layout.activity_weather
    override fun getScreenTitle(): String = getString(R.string.weather_appbar_title)
    override fun getFeedType(): String = "weather"
    override fun getMainScreenRoot(): View = findViewById<FrameLayout>(R.id.weatherScreen_root)
    override fun getRecyclerView(): RecyclerView = findViewById(R.id.weatherFeedRecycler)
    override fun getLoadingSpinnerView(): View? = findViewById<RelativeLayout>(R.id.loadingView)
    override fun getErrorView(): View? = findViewById<RelativeLayout>(R.id.error_container)
    override fun getErrorTimeoutView(): View? = findViewById<RelativeLayout>(R.id.error_timeout_container)

    override fun onStart() {
        super.onStart()
        HTVEventTrackingUtils.checkedWeather(this)
    }

    override fun setupViews() {
        super.setupViews()
        setupBg()
    }

    override fun sendSpecificActivityAnalytics() {
        // The time counts from the analytics service's start time. While the initial-event flag is
        // set, the time is sent as appInitial and the flag is cleared, so later opens report
        // appOpen.
        val calcTime: Long = System.currentTimeMillis() - AnalyticsService.instance.startTime
        if (SharedPrefsUtils.isInitialEvent()) {
            SharedPrefsUtils.setInitialEvent(false)
            AnalyticsService.instance.sendTiming("booting", calcTime, "appInitial")
        } else {
            AnalyticsService.instance.sendTiming("booting", calcTime, "appOpen")
        }
    }

    override fun onFeedListChanged(feedRenderData: FeedViewModel.FeedRenderData) {
        setupBg()
        // The style is set before calling super so that the base class renders the units with it.
        feedRenderData.units.forEach { it.style = SectionStyle.weather }
        super.onFeedListChanged(feedRenderData)
    }

    override fun provideInitialMeta(): Meta? {
        // A null or empty tag gives null. Any other tag, say "abc", gives a Meta whose ad
        // category, ad tag and screen name are all "abc".
        return provideInitialAdTag()?.ifEmpty { null }?.let { buildMetaFromAdTag(it) }
    }

    private fun provideInitialAdTag() : String? {
        // Prefer the ad tag from the intent over the one from the app config
        return getAdTagFromIntent() ?: getAdTagFromAppConfig("weather")
    }

    private fun buildMetaFromAdTag(adTag : String) : Meta {
        return Meta().apply {
            ad_cat = adTag
            ad_dfp_tagV2 = adTag
            analytics_screenname = adTag
        }
    }

    private fun setupBg() {
        val weatherIconResId: Int = SharedPrefsUtils.getWeatherIconResId()
        val weatherDetailBg: SimpleDraweeView = findViewById(R.id.weatherDetailBg)
        val shownIconResId: Int? = weatherDetailBg.tag as? Int
        // The view's tag records which resource is shown. The image is reloaded only when the
        // stored id is non-zero and differs from it, so a zero id keeps the current background.
        if (weatherIconResId != 0 && (shownIconResId == null || weatherIconResId != shownIconResId)) {
            ImageUtils.setImage(weatherDetailBg, weatherIconResId, true)
            weatherDetailBg.tag = weatherIconResId
        }
    }

}
