/*
 * Turns a deeplink Uri into a screen. pathParts makes app-scheme and web links the same list, and
 * the first part picks the branch. Each branch returns whether it opened something, and a false
 * result falls back to the main activity. handleMenuItem is also used on its own to open menu
 * entries by type or endpoint, and it returns false only when an entry has neither an endpoint nor
 * a positive coid.
 */
package com.torneren.android.app.application

import android.content.Context
import android.content.Intent
import android.net.Uri
import com.elnefen.magnumapi.network.model.config.MenuItem
import com.elnefen.magnumapi.network.model.config.MenuType
import com.elnefen.magnumapi.network.model.type.ContentType
import com.torneren.android.app.activity.HtvWebViewActivity
import com.torneren.android.app.utils.DeeplinkSolver
import com.torneren.android.app.utils.MenuItemFinder
import com.torneren.android.app.utils.Navigator
import com.torneren.android.app.utils.kotlinextensions.LOG_TAG
import timber.log.Timber

/**
 * App deeplinks, as "<scheme>://<path>" (or a web link with the same path):
 * content/<type>/<coid>, mainfeed, native/<menu endpoint>, locationpermission, weather[/radar] and
 * alerts. Anything else opens the main feed.
 */
class DeeplinkSolverImpl : DeeplinkSolver {

    override fun handleAppLink(activity: HTVActivity, url: Uri, passedIntent: Intent?) {
        Timber.tag(LOG_TAG).d("handleAppLink: $url")
        // An app-scheme link with host H and path /a/b gives [H, a, b], and a web link with path
        // /H/a/b gives the same list. A blank host is left out.
        val parts = pathParts(url)
        val handled = when (parts.firstOrNull()) {
            AppConstants.DEEPLINK_CONTENT_PATH_START -> openContent(activity, parts)
            // The main feed is opened by the fallback below rather than here.
            AppConstants.DEEPLINK_MAIN_FEED_START -> false
            AppConstants.DEEPLINK_MENU_PATH_START -> {
                val menu = activity.app.appConfig?.menu
                val deeplink = parts.joinToString("/")
                // The whole path is matched first as a menu deeplink. Failing that, the path
                // without its first part is matched as an endpoint, so [start, x, y] tries "x/y".
                // If neither matches, the main activity opens.
                val item = MenuItemFinder.getMenuItemWithMatchingDeeplink(menu, deeplink)
                        ?: MenuItemFinder.getMenuItemWithMatchingEndpoint(menu, parts.drop(1).joinToString("/"))
                item != null && handleMenuItem(activity, item)
            }
            AppConstants.DEEPLINK_LOCATION_PERMISSIONS -> {
                Navigator.startLocationDisclaimerActivity(activity)
                true
            }
            AppConstants.DEEPLINK_WEATHER_RADAR_START -> {
                if (parts.getOrNull(1) == AppConstants.DEEPLINK_WEATHER_RADAR_COMPLEMENT) {
                    Navigator.startInteractiveRadar(activity, activity.app.appConfig?.menu, null)
                } else {
                    Navigator.startWeatherActivity(activity)
                }
                true
            }
            AppConstants.DEEPLINK_WEATHER_ALERTS_START -> {
                Navigator.startWeatherAlertsActivity(activity)
                true
            }
            else -> false
        }
        // Covers unknown starts, a bad coid, an unmatched menu item and a menu item handleMenuItem
        // refuses.
        if (!handled) Navigator.startMainActivity(activity)
    }

    /**
     * Only the first part is checked. An empty path gives null, which is not in the set.
     */
    override fun isDeeplink(url: Uri): Boolean = pathParts(url).firstOrNull() in DEEPLINK_STARTS

    override fun handleMenuItem(ctx: Context, item: MenuItem): Boolean {
        val title = item.text.orEmpty()
        val adTag = item.ad_tag.orEmpty()
        when (item.type) {
            MenuType.alerts -> Navigator.startWeatherAlertsActivity(ctx, title, adTag)
            MenuType.closings -> Navigator.startClosingsActivity(ctx, title, adTag)
            MenuType.webview -> Navigator.startWebViewActivity(ctx, title, HtvWebViewActivity.Type.URL, item.endpoint, adTag)
            else -> {
                val endpoint = item.endpoint
                when {
                    endpoint.isNullOrBlank() -> {
                        // With no endpoint, a non-positive coid means there is nothing to open, so
                        // false is returned.
                        if (item.coid <= 0) return false
                        Navigator.startWebViewActivity(ctx, title, HtvWebViewActivity.Type.COID, item.coid.toString(), adTag)
                    }
                    endpoint == ENDPOINT_SEARCH -> Navigator.startSearchActivity(ctx, title, adTag)
                    endpoint == ENDPOINT_SAVED -> Navigator.startSavedFeedActivity(ctx, adTag)
                    endpoint == ENDPOINT_WEATHER -> Navigator.startWeatherActivity(ctx, adTag)
                    endpoint == ENDPOINT_PUSH_CUSTOMIZE -> Navigator.startPushCustomizeActivity(ctx, adTag)
                    endpoint == ENDPOINT_SETTINGS -> Navigator.startSettingsActivity(ctx)
                    else -> Navigator.startFeedActivity(ctx, endpoint, adTag)
                }
            }
        }
        // Every branch that reaches this point has started an activity.
        return true
    }

    /** content/<type>/<coid>; false when the coid is not a number. */
    private fun openContent(activity: HTVActivity, parts: List<String>): Boolean {
        // The third part must parse as an Int, or false is returned. The type match is
        // case-sensitive on the enum name, and an unknown or missing type opens as an article, so
        // [start, x, 42] opens article 42.
        val coid = parts.getOrNull(2)?.toIntOrNull() ?: return false
        val type = ContentType.values().firstOrNull { it.name == parts.getOrNull(1) } ?: ContentType.article
        Navigator.startBrowseDetailActivity(activity, type, coid, null)
        return true
    }

    /** The path of a web link, or host and path of an app-scheme link. */
    private fun pathParts(url: Uri): List<String> =
            if (url.scheme == "http" || url.scheme == "https") url.pathSegments
            else listOfNotNull(url.host?.takeIf { it.isNotBlank() }) + url.pathSegments

    companion object {
        /**
         * Must list the same starts that handleAppLink branches on, or isDeeplink and handling
         * will disagree.
         */
        private val DEEPLINK_STARTS = setOf(
                AppConstants.DEEPLINK_CONTENT_PATH_START,
                AppConstants.DEEPLINK_MENU_PATH_START,
                AppConstants.DEEPLINK_MAIN_FEED_START,
                AppConstants.DEEPLINK_LOCATION_PERMISSIONS,
                AppConstants.DEEPLINK_WEATHER_RADAR_START,
                AppConstants.DEEPLINK_WEATHER_ALERTS_START)

        /**
         * Compared exactly with a menu item's endpoint. Any other non-blank endpoint opens as a
         * feed.
         */
        private const val ENDPOINT_SEARCH = "search"
        private const val ENDPOINT_SAVED = "saved"
        private const val ENDPOINT_WEATHER = "weather"
        private const val ENDPOINT_PUSH_CUSTOMIZE = "alerts-custom"
        private const val ENDPOINT_SETTINGS = "settings"
    }
}
