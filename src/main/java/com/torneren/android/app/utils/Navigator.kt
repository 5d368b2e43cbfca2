/*
 * Starts the app's screens from any Context by packing the arguments each destination reads into
 * Intent extras under fixed string keys, mostly through Anko's intentFor and startActivity.
 * Nullable strings are usually turned into empty strings, so most extras arrive non-null. Screens
 * driven by the menu look up their title, ad tag or target in Application.INSTANCE.appConfig when
 * the call is made. They fall back to hard-coded defaults or to the browser when that config is
 * null or has no matching item. startBrowseDetailActivity routes content by ContentType, and when
 * a link has no URL it fetches one over the network and calls itself again.
 */
package com.torneren.android.app.utils

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.provider.Settings
import android.widget.Toast

import com.elnefen.magnumapi.network.Success
import com.elnefen.magnumapi.network.model.config.MenuItem
import com.elnefen.magnumapi.network.model.config.MenuType
import com.elnefen.magnumapi.network.model.content.Content
import com.elnefen.magnumapi.network.model.content.DetailContent
import com.elnefen.magnumapi.network.model.content.Gallery
import com.elnefen.magnumapi.network.model.content.HtmlContent
import com.elnefen.magnumapi.network.model.content.support.MediaStub
import com.elnefen.magnumapi.network.model.data.NowcastData
import com.elnefen.magnumapi.network.model.type.ContentType
import com.torneren.android.app.activity.FullScreenVideoActivity
import com.torneren.android.app.activity.HtvWebViewActivity
import com.torneren.android.app.activity.HurricaneImageActivity
import com.torneren.android.app.activity.SunsetActivity
import com.torneren.android.app.activity.settings.SettingsActivity
import com.torneren.android.app.activity.settings.SevereWeatherAlertsActivity
import com.torneren.android.app.activity.settings.push.PushCustomizationsActivity
import com.torneren.android.app.activity.settings.push.PushSettingsActivity
import com.torneren.android.app.alertsScreen.AlertsActivity
import com.torneren.android.app.application.Application
import com.torneren.android.app.application.HTVActivity
import com.torneren.android.app.articledetail.ArticleDetailActivity
import com.torneren.android.app.authorDetailsScreen.AuthorDetailActivity
import com.torneren.android.app.closingsScreen.ClosingsActivity
import com.torneren.android.app.data.network.Api
import com.torneren.android.app.df_onboarding.ui.OnboardingConversationActivity
import com.torneren.android.app.feed.custom.CustomFeedActivity
import com.torneren.android.app.feed.main.MainActivity
import com.torneren.android.app.feed.saved.SavedFeedActivity
import com.torneren.android.app.feed.weather.WeatherActivity
import com.torneren.android.app.gallery.BrowseGalleryActivity
import com.torneren.android.app.locationdisclaimer.LocationDisclaimerActivity
import com.torneren.android.app.nowcast.NowcastActivity
import com.torneren.android.app.searchScreen.SearchActivity
import com.torneren.android.app.utils.content.getPrerollTag
import com.torneren.android.app.utils.content.getPrerollVodTag
import com.torneren.android.app.utils.kotlinextensions.LOG_TAG

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

import org.jetbrains.anko.browse
import org.jetbrains.anko.intentFor
import org.jetbrains.anko.startActivity

import timber.log.Timber

/**
 * Holds no state of its own, and each lookup reads appConfig at call time, so the same call can
 * route differently once the config has loaded.
 */
object Navigator {

    /**
     * With CLEAR_TOP and SINGLE_TOP together, a MainActivity already in the back stack has the
     * activities above it finished and is reused rather than created again.
     */
    @JvmStatic
    fun startMainActivity(context: Context) {
        context.startActivity(context.intentFor<MainActivity>().apply {
            addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
            addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP)
        })
    }

    fun startOnboardingConversationActivity(context: Context,
                                            isInTestMode: Boolean,
                                            eventName: String? = null) {
        // eventName is passed on as given, null included, unlike the ad tags elsewhere, which are
        // flattened to empty strings.
        context.startActivity(
                context.intentFor<OnboardingConversationActivity>(
                        Pair("isInTestMode", isInTestMode),
                        Pair("eventName", eventName)
                )
        )
    }

    @JvmStatic
    fun startSearchActivity(context: Context, title: String, adTag: String) {
        context.startActivity<SearchActivity>(
                "appBarTitle" to title,
                "adTag" to adTag
        )
    }

    @JvmStatic
    fun startFeedActivity(context: Context, endpoint: String, adTag: String?) {
        // The endpoint is passed under the "feedType" key, and a null ad tag becomes an empty
        // string.
        context.startActivity<CustomFeedActivity>("feedType" to endpoint,
                "adTag" to (adTag ?: ""))
    }

    @JvmStatic
    fun startSavedFeedActivity(context: Context, adTag: String?) {
        context.startActivity<SavedFeedActivity>("adTag" to (adTag ?: ""))
    }

    @JvmStatic
    @JvmOverloads
    fun startWeatherActivity(context: Context, adTag: String? = null) {
        context.startActivity<WeatherActivity>("adTag" to (adTag ?: ""))
    }

    @JvmStatic
    fun startWeatherAlertsActivity(context: Context, title: String, adTag: String) {
        context.startActivity<AlertsActivity>(
                "appBarTitle" to title,
                "adTag" to adTag
        )
    }

    /**
     * With no config, no menu or no alerts item, this falls back to the title "Alerts" and the ad
     * tag "weather/alerts", so the screen always opens.
     */
    @JvmStatic
    fun startWeatherAlertsActivity(context: Context) {
        val alertsConfig: MenuItem? = MenuItemFinder.getFirstMenuItemOfType(Application.INSTANCE.appConfig?.menu, MenuType.alerts)
        startWeatherAlertsActivity(context,
                alertsConfig?.text ?: "Alerts",
                alertsConfig?.ad_tag ?: "weather/alerts")
    }

    @JvmStatic
    fun startClosingsActivity(context: Context, title: String, adTag: String) {
        context.startActivity<ClosingsActivity>(
                "appBarTitle" to title,
                "adTag" to adTag
        )
    }

    @JvmStatic
    fun startClosingsActivity(context: Context) {
        // Same fallback scheme as the alerts screen: "Closings" and "weather/closings" apply when
        // no closings menu item is found.
        val closingsConfig: MenuItem? = MenuItemFinder.getFirstMenuItemOfType(Application.INSTANCE.appConfig?.menu, MenuType.closings)
        startClosingsActivity(context,
                closingsConfig?.text ?: "Closings",
                closingsConfig?.ad_tag ?: "weather/closings")
    }

    @JvmStatic
    fun startInteractiveRadar(context: Context, menu: List<MenuItem>?, url: String?) {
        // look the radar up by endpoint, then by ad tag, then by deeplink
        val menuItem = MenuItemFinder.getMenuItemWithMatchingEndpoint(menu, url)
                ?: MenuItemFinder.getMenuItemWithMatchingAdtag(menu, "weather/radar")
                ?: MenuItemFinder.getMenuItemWithMatchingDeeplink(menu, "native/weather/radar")
        // A matched menu item is handed to the deeplink solver. With no match and a null url,
        // nothing opens and nothing is reported.
        if (menuItem != null) {
            Application.INSTANCE.deeplinkSolver.handleMenuItem(context, menuItem)
        } else if (url != null) {
            //trying to open link in a browser...
            @Suppress("DEPRECATION")
            context.browse(url)
        }
    }

    @JvmStatic
    fun startWebViewActivity(context: Context,
                             title: String? = null,
                             contentType: HtvWebViewActivity.Type,
                             content: String?,
                             adTag: String? = null) {
        // Every nullable string is sent as an empty string, so HtvWebViewActivity never receives a
        // null for these keys; contentType is passed as is.
        context.startActivity<HtvWebViewActivity>(
                "appBarTitle" to (title ?: ""),
                "arg_type" to contentType,
                "webLinkContent" to (content ?: ""),
                "adTag" to (adTag ?: "")
        )
    }

    @JvmStatic
    fun startWebViewActivity(context: Context, contentType: HtvWebViewActivity.Type, content: String?) {
        // Without @JvmOverloads, Java sees only the full five-argument form, so these overloads
        // give Java callers shorter signatures.
        startWebViewActivity(context, null, contentType, content, null)
    }

    @JvmStatic
    fun startWebViewActivity(context: Context, title: String?, contentType: HtvWebViewActivity.Type, content: String?) {
        startWebViewActivity(context, title, contentType, content, null)
    }

    fun startNowcastActivity(context: Context, data: NowcastData) {
        // When there is no connection, only a toast is shown and the activity is not started.
        if (!NetworkUtils.isConnected(context)) {
            Toast.makeText(context, "Connection offline", Toast.LENGTH_SHORT).show()
            return
        }

        // These logged values come from the same calls as the extras below, so the log matches
        // what NowcastActivity receives; missing metadata gives empty strings.
        data.metadata?.getPrerollTag().orEmpty().let {
            Timber.tag(LOG_TAG).d("fullScreen prerollTag: $it")
        }
        data.metadata?.getPrerollVodTag().orEmpty().let {
            Timber.tag(LOG_TAG).d("fullScreen prerollVodTag: $it")
        }

        context.startActivity(
                context.intentFor<NowcastActivity>(
                        "videoStream" to data.stream,
                        "adTag" to data.metadata?.getPrerollTag().orEmpty(),
                        "adVodTag" to data.metadata?.getPrerollVodTag().orEmpty()
                )
        )
    }

    @JvmStatic
    fun startFullScreenVideo(context: Context, coid: Int) {
        // Two entry points share this activity: this one passes only the content id under
        // "itemId", and the overload passes the already-loaded DetailContent under
        // "serializableVideo".
        context.startActivity<FullScreenVideoActivity>("itemId" to coid)
    }

    fun startFullScreenVideo(context: Context, video: DetailContent) {
        context.startActivity<FullScreenVideoActivity>("serializableVideo" to video)
    }

    @JvmStatic
    fun startArticleDetailActivity(context: Context, coid: Int) {
        context.startActivity<ArticleDetailActivity>("itemId" to coid)
    }

    @JvmStatic
    fun startPushCustomizeActivity(context: Context) {
        val appConfig = Application.INSTANCE.appConfig
        // look the push customization item up by endpoint, then by ad tag, then by deeplink
        val menuItem = MenuItemFinder.getMenuItemWithMatchingEndpoint(appConfig?.menu, "alerts-custom")
                ?: MenuItemFinder.getMenuItemWithMatchingAdtag(appConfig?.menu, "utility/alerts")
                ?: MenuItemFinder.getMenuItemWithMatchingDeeplink(appConfig?.menu, "native/alerts-custom")
        // If none of the three lookups matches, the call returns without opening anything.
        if (menuItem != null) {
            Application.INSTANCE.deeplinkSolver.handleMenuItem(context, menuItem)
        }
    }

    @JvmStatic
    fun startPushCustomizeActivity(context: Context, adTag: String) {
        context.startActivity(Intent(context, PushCustomizationsActivity::class.java).apply {
            // Assigning flags replaces any flags already set, and CLEAR_TOP finishes activities
            // above an existing instance of this screen.
            flags = Intent.FLAG_ACTIVITY_CLEAR_TOP
            putExtra("adTag", adTag)
        })
    }

    @JvmStatic
    fun startAuthorDetailActivity(context: Context, uuid: String?, coid: Int) {
        // A null uuid is sent as an empty string, while coid is sent unchanged.
        context.startActivity<AuthorDetailActivity>(
                "authorUuid" to uuid.orEmpty(),
                "authorCoid" to coid
        )
    }

    fun startBrowseGalleryActivity(context: Context, gallery: Gallery) {
        context.startActivity<BrowseGalleryActivity>("serializableGallery" to gallery)
    }

    fun startHurricaneActivity(context: Context, item: MediaStub) {
        context.startActivity<HurricaneImageActivity>("hurricaneMedia" to item)
    }

    fun startBrowseDetailActivity(context: HTVActivity, content: Content) {
        // Only HtmlContent carries a URL, and other content passes "" rather than null, so the
        // network lookup below is not triggered for them.
        if (content is HtmlContent) {
            startBrowseDetailActivity(context, content.type, content.coid, content.url)
        } else {
            startBrowseDetailActivity(context, content.type, content.coid, "")
        }
    }

    @JvmStatic
    fun startBrowseDetailActivity(context: HTVActivity, item: MediaStub) {
        startBrowseDetailActivity(context, item.type, item.coid, item.link_url)
    }

    fun startBrowseDetailActivity(activity: HTVActivity, type: ContentType?, coid: Int, link_url: String?) {
        // A null type cannot be routed, so a toast reports it and nothing opens.
        if (type == null) {
            Toast.makeText(activity, "null content type", Toast.LENGTH_SHORT).show()
            return
        }
        // A link or html item given without its URL (a search hit, a deeplink) is looked up by its
        // coid and opened with the URL it has.
        if (link_url == null && (type == ContentType.link || type == ContentType.html)) {
            // The fetch runs in the app's coroutine scope on the main thread. Anything but a
            // Success with a non-null url ends silently, and the recursive call passes a non-null
            // URL, so it goes straight to the when below. For example, a link with coid 42 and a
            // null URL is fetched and then re-entered as (link, 42, fetchedUrl).
            activity.app.launch(Dispatchers.Main) {
                (Api.getInstance().getContent<Content>(coid) as? Success)?.data?.url?.let { startBrowseDetailActivity(activity, type, coid, it) }
            }
            return
        }

        when (type) {
            // All of these types open the same detail screen and pass only the coid.
            ContentType.article,
            ContentType.listicle,
            ContentType.video,
            ContentType.livevideo,
            ContentType.gallery,
            ContentType.image -> startArticleDetailActivity(activity, coid)

            ContentType.link -> {
                if (link_url == null) {
                    return
                }
                // Before appConfig has loaded no menu item matches, so the link opens in the browser.
                val menuItem = MenuItemFinder.getMenuItemWithMatchingEndpoint(activity.app.appConfig?.menu, link_url)
                if (menuItem == null) {
                    launchBrowser(activity, link_url)
                } else {
                    // A webview menu item opens its endpoint as a URL. A null type or any other
                    // type opens by coid as a string; for example, coid 42 gives (Type.COID,
                    // "42").
                    val (webViewType: HtvWebViewActivity.Type, id: String?) =
                            when (menuItem.type) {
                                null -> HtvWebViewActivity.Type.COID to "${menuItem.coid}"
                                MenuType.webview -> HtvWebViewActivity.Type.URL to menuItem.endpoint
                                else -> HtvWebViewActivity.Type.COID to "${menuItem.coid}"
                            }
                    startWebViewActivity(context = activity,
                            title = menuItem.text,
                            contentType = webViewType,
                            content = id,
                            adTag = menuItem.ad_tag)
                }
            }

            // An html item that reaches this point has a non-null URL and goes straight to the
            // browser.
            ContentType.html -> launchBrowser(activity, link_url)

            else -> { // TODO update when new content types emerge
                // Any other type only shows a toast and opens nothing.
                Toast.makeText(activity, "$type not yet supported", Toast.LENGTH_SHORT).show()
            }
        }
    }

    @JvmOverloads
    @JvmStatic
    fun launchBrowser(ctx: Context, url: String?, newTask: Boolean = false): Boolean {
        // A null url is passed as an empty string. The result is Anko's browse return value, false
        // when no activity could take the intent, and newTask asks browse to start it in a new
        // task.
        return ctx.browse(url ?: "", newTask)
    }

    fun launchPlaystoreAppPage(ctx: Context): Boolean {
        // Opens the store listing through the same browser path, so either a store app or a
        // browser may handle the web link.
        return launchBrowser(ctx, "https://play.google.com/store/apps/details?id=com.elnefen.android.wptz")
    }

    @JvmStatic
    fun startVersionSunsetActivity(context: Context) {
        context.startActivity(
                context.intentFor<SunsetActivity>().apply {
                    // NEW_TASK with CLEAR_TASK empties the current task, so the sunset screen is
                    // left as the only activity and back cannot return to earlier screens.
                    addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                    addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK)
                }
        )
    }

    fun startLocationDisclaimerActivity(context: Context) {
        context.startActivity(
                context.intentFor<LocationDisclaimerActivity>().apply {
                    // NEW_TASK lets this start from a non-Activity context such as the application
                    // context.
                    addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                }
        )
    }

    fun startLocationDisclaimerActivityForResult(context: Activity,
                                                 requestReason: Int,
                                                 requestCode: Int,
                                                 needBgPermissionToo: Boolean) {
        // This needs an Activity because the result comes back to that activity's onActivityResult
        // with requestCode. The reason code and background-permission flag travel as extras.
        context.startActivityForResult(
                context.intentFor<LocationDisclaimerActivity>(
                        "permission_request_reason" to requestReason,
                        "need_bg_permission" to needBgPermissionToo),
                requestCode
        )
    }

    fun openAppSystemSettings(context: Context) {
        // The package name is fixed here rather than read from the context, so the system details
        // page opened is always for that package.
        val uri = Uri.parse("package:com.elnefen.android.wptz")
        val intent = Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, uri)
        context.startActivity(intent)
    }

    fun closeApplication(activity: Activity?) {
        // finishAffinity finishes this activity and those below it in the task with the same
        // affinity, and System.exit then ends the process; a null activity skips the finishing but
        // still exits.
        activity?.finishAffinity()
        System.exit(0)
    }

    fun startSettingsActivity(context: Context) {
        // These settings screens start with no extras and no flags.
        context.startActivity<SettingsActivity>()
    }

    fun startPushSettingsActivity(context: Context) {
        context.startActivity<PushSettingsActivity>()
    }

    fun startSevereWeatherAlertsActivity(context: Context) {
        context.startActivity<SevereWeatherAlertsActivity>()
    }
}
