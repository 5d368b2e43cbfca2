/*
 * Configures and reuses Google Mobile Ads publisher banner views and shapes the targeting values
 * and ad tag URLs sent with them. setupAd takes a recycled or cached view, or none, and decides
 * between showing it as is, reloading it through a new AdLoader request, or building a new one. It
 * keeps the ViewCache and each view's tag in step with the cache key, and it reports the load
 * result through the caller's callback. String helpers rewrite URL query strings and the nested
 * cust_params value, other helpers tear down ad views, and two functions build CCPA privacy data.
 */
package com.torneren.android.app.ads_analytics

import android.view.View
import android.view.ViewGroup

import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdSize
import com.google.android.gms.ads.doubleclick.PublisherAdView
import com.elnefen.magnumapi.network.model.data.Meta
import com.elnefen.magnumapi.network.model.type.ContentType
import com.torneren.android.app.application.Application
import com.torneren.android.app.application.HTVActivity
import com.torneren.android.app.articledetail.ArticleDetailActivity
import com.torneren.android.app.authorDetailsScreen.AuthorDetailActivity
import com.torneren.android.app.feed.main.MainActivity
import com.torneren.android.app.gallery.BrowseGalleryActivity
import com.torneren.android.app.utils.ViewCache
import com.torneren.android.app.utils.kotlinextensions.LOG_TAG
import com.torneren.android.app.utils.kotlinextensions.children

import org.json.JSONException
import org.json.JSONObject

import timber.log.Timber

const val ARG_DP = "dp"
const val ARG_RDP = "rdp"
const val ARG_CLC = "clc"
const val ARG_SITE = "site"
const val ARG_ACCURACY = "accuracy"
const val ARG_TOOL = "tool"
const val ARG_SUB = "sub"
const val ARG_SECT = "sect"
const val ARG_POS = "pos"
const val ARG_PAGE = "page"
const val ARG_AD_ID = "AdID"
const val ARG_COID = "artid"
const val ARG_LATITUDE = "latitude"
const val ARG_LONGITUDE = "longitude"
const val ARG_VIEWPORT = "viewport"

const val PG_TYPE_LISTICLE = "listicle"
const val PG_TYPE_GALLERY_SCREEN = "gallery"
const val PG_TYPE_AUTHOR_SCREEN = "author"
const val PG_TYPE_MAIN_SCREEN = "homepage"
const val PG_TYPE_ARTICLE_SCREEN = "article"
const val PG_TYPE_VIDEO_SCREEN = "video"
const val PG_TYPE_NATIVE_SCREEN = "channel"

/**
 * The feed banner, oddball banner and first article header positions all share the value "1", so a
 * server cannot tell them apart by pos alone.
 */
const val POS_MOB_AD_BANNER_FEED_SCREENS = "1"
const val POS_MOB_AD_BANNER_ODDBALL_SCREENS = "1"
const val POS_ARTICLE_HEADER_BANNER_FIRST = "1"
const val POS_ARTICLE_HEADER_BANNER_NOT_FIRST = "2"
const val POS_FEED_MREC = "4"
const val POS_ARTICLE_MREC = "5"
const val POS_GALLERY_MREC = "6"
const val POS_SPONSOR = "7"

/**
 * These are arrays because setupAd and AdLoader take every size a slot may serve, and these
 * constants are the one-size defaults.
 */
val BOTTOM_BANNER = arrayOf(AdSize(320, 50))
val MREC_SIZE = arrayOf(AdSize(300, 250))
val SPONSORED_SIZE = arrayOf(AdSize(100, 34))

/**
 * Only article screens read sizes from the app config. A config of [(300,250),(320,480)] yields
 * two AdSizes, while a null or empty list, or any non-article call, falls back to MREC_SIZE.
 */
fun getMrecSizes(isArticleScreen: Boolean = false): Array<AdSize> {
    val mrecSizes: List<Pair<Int, Int>>? =
        when {
            isArticleScreen -> Application.INSTANCE.appConfig?.getMrecSizes()
            else -> null
        }
    return when {
        mrecSizes?.isNotEmpty() == true -> mrecSizes.map { AdSize(it.first, it.second) }.toTypedArray()
        else -> MREC_SIZE
    }
}

/**
 * Null and any content type other than these four map to null, so callers must handle a missing
 * page type.
 */
fun getPgTypeForContentType(contentType: ContentType?): String? {
    return when (contentType) {
        ContentType.gallery -> PG_TYPE_GALLERY_SCREEN
        ContentType.listicle -> PG_TYPE_LISTICLE
        ContentType.article -> PG_TYPE_ARTICLE_SCREEN
        ContentType.video -> PG_TYPE_VIDEO_SCREEN
        else -> null
    }
}

/**
 * Any HTVActivity not matched here, including ones with no ad-specific type, is reported as
 * "channel".
 */
fun getPgTypeForActivity(activity: HTVActivity): String {
    return when (activity) {
        is MainActivity -> PG_TYPE_MAIN_SCREEN
        is AuthorDetailActivity -> PG_TYPE_AUTHOR_SCREEN
        is ArticleDetailActivity -> PG_TYPE_ARTICLE_SCREEN
        is BrowseGalleryActivity -> PG_TYPE_GALLERY_SCREEN
        else -> PG_TYPE_NATIVE_SCREEN
    }
}

fun addQueryParameters(url: String, additionalParams: Map<String,String>): String {
    val urlStringWithoutQueryParams = url.substringBeforeLast('?')
    val initialQueryParamsString = url.substringAfterLast('?')

    //set and get to allow overwriting/updating
    val updatedParams = getQueryAsMap(initialQueryParamsString).apply {
        additionalParams.entries.onEach {
            set(it.key,it.value)
        }
    }

    // The map keeps insertion order, so existing keys stay in place with updated values and new
    // keys are appended.
    return "$urlStringWithoutQueryParams?${updatedParams.entries.map { "${it.key}=${it.value}" }.joinToString("&")}"
}

fun formatAdTagCustParams(
    adTagUrl: String?,
    additionalParams: Map<String, String>?,
    paramToReplace: String = "cust_params"
): String? {
    // Both a blank URL and a null or empty params map return the input unchanged, without even
    // normalising the query.
    if (adTagUrl.isNullOrBlank() || additionalParams.isNullOrEmpty()) {
        return adTagUrl
    }

    // The query is split on the last '?', so a '?' inside a parameter value would shift the split.
    val urlStringWithoutQueryParams = adTagUrl.substringBeforeLast('?')
    val initialQueryParamsMap = getQueryAsMap(adTagUrl.substringAfterLast('?'))

    /** get it into a Map
     * replace: %3D with = (equals)
     * replace: %26 with & (ampersand)
     * set it in the Map for the URL as a full URL encoded string for pre-existing cust_params */
    val customParams = initialQueryParamsMap[paramToReplace]

    //inside cust_params then we convert to a list of pairs and then into a map again.
    val requestCustParams =  getQueryAsMap(
        customParams?.replace("%3D","=")?.replace("%26","&").orEmpty()
    ).apply {
        // Added params override inner keys of the same name. For example, cust_params
        // "a%3D1%26b%3D2" with {b=3,c=4} becomes a=1,b=3,c=4 and is re-encoded as
        // "a%3D1%26b%3D3%26c%3D4". If cust_params was absent, it is appended as a new outer
        // parameter.
        putAll(additionalParams)
    }

    //overwrite the cust_params string with this new one that includes our desired changes for passing cust_params
    initialQueryParamsMap[paramToReplace] = buildEncodedStringFromParamsMap(requestCustParams)

    val updatedParams = initialQueryParamsMap.entries

    return "$urlStringWithoutQueryParams?${updatedParams.map { "${it.key}=${it.value}" }.joinToString("&")}"
}

/**
 * Only pieces with exactly one '=' survive, so "a=b=c" and bare flags are dropped and an empty
 * query gives an empty map. For a duplicate key, the last value wins.
 */
fun getQueryAsMap(queryString: String): MutableMap<String, String> {
    return queryString.split("&")
        .map {
            val splitPair = it.split("=")
            if(splitPair.size == 2) {
                return@map Pair(splitPair[0],splitPair[1])
            } else
                return@map null
        }
        .filterNotNull()
        .toMap().toMutableMap()
}

/**
 * Blank keys or values are dropped. The commas are encoded after joining, so {pos=1, sz=300,250}
 * becomes "pos%3D1%26sz%3D300%2C250".
 */
fun buildEncodedStringFromParamsMap(params: Map<String,String>): String {
    return params.filter {
        it.key.isNotBlank() && it.value.isNotBlank()
    }.map {
        "${it.key}%3D${it.value}"
    }.joinToString(separator = "%26").replace(",","%2C")
}

/**
 * A PublisherAdView is itself a ViewGroup, so it passes the first check and is destroyed directly.
 * Any other ViewGroup has its PublisherAdView children destroyed.
 */
fun destroyAllPublisherAdViews(rootView: View?) {
    if (rootView !is ViewGroup) {
        return
    }
    if (rootView is PublisherAdView) {
        destroyAdView(rootView)
    } else {
        rootView.children.filterIsInstance<PublisherAdView>().forEach { adView ->
            destroyAdView(adView)
        }
    }
}

/**
 * The view is detached and its listener cleared before destroy(), so it leaves the hierarchy and
 * no load callback reaches code for a view that is gone.
 */
private fun destroyAdView(adView: PublisherAdView) {
    val parent = adView.parent
    if (parent is ViewGroup) {
        parent.removeView(adView)
    }
    adView.adListener = null
    adView.removeAllViews()
    adView.destroy()
}

/**
 * A recycledAdView takes priority over the cache. The tag, which makeAdCallAndPrepareView sets to
 * the cache key, decides the path: no PublisherAdView means a fresh load, a different tag means
 * reloading into the same view, and an equal tag means showing it without a request.
 */
fun <T> setupAd(
        activity: HTVActivity,
        adViewCache: ViewCache<in T>? = null,
        cacheKey: T,
        recycledAdView: PublisherAdView? = null,
        adContainer: ViewGroup,
        adSizes: Array<AdSize>,
        pos: String,
        pgType: String,
        meta: Meta? = activity.meta,
        onAdLoaded: (isSuccess: Boolean) -> Unit
) {
    // The container is cleared up front, so every path ends with at most this slot's ad in it.
    adContainer.removeAllViews()

    val cachedAdView: View? = when {
        recycledAdView != null -> recycledAdView
        adViewCache != null -> adViewCache[cacheKey]
        else -> null
    }

    if (cachedAdView !is PublisherAdView) {
        //load new ad
        makeAdCallAndPrepareView(
                activity,
                adViewCache,
                cacheKey,
                adSizes, meta,
                pos,
                pgType,
                onAdLoaded = onAdLoaded
        )?.also {
            // If loadNewAdRequest returns null, nothing is cached or shown, and onAdLoaded fires
            // only if the listener later reports.
            saveAdToCacheAndShow(adViewCache, cacheKey, it, adContainer)
        }
    } else {
        if (cachedAdView.tag != cacheKey) {
            //load new ad in existing view (recycled)
            makeAdCallAndPrepareView(
                    activity,
                    adViewCache,
                    cacheKey,
                    adSizes, meta,
                    pos,
                    pgType,
                    cachedAdView,
                    onAdLoaded
            )?.also {
                saveAdToCacheAndShow(adViewCache, cacheKey, it, adContainer)
            }
        } else {
            //re-use existing AdView, don't reload
            putAdViewInContainer(cachedAdView, adContainer)
            // A reused view reports success synchronously, before setupAd returns, unlike the load
            // paths whose callback comes later.
            onAdLoaded(true)
        }
    }
}

private fun <T> makeAdCallAndPrepareView(
        activity: HTVActivity,
        adViewCache: ViewCache<in T>?,
        cacheKey: T,
        adSizes: Array<AdSize>,
        meta: Meta?,
        pos: String,
        pgType: String,
        recycledAdView: PublisherAdView? = null,
        onAdLoaded: (isSuccess: Boolean) -> Unit
): PublisherAdView? {
    val adListener =
        getAdListenerInstance { isSuccess ->
            if (!isSuccess) {
                // A failed load evicts the entry, so the next setupAd for this key starts a fresh
                // request instead of reusing an empty view.
                adViewCache?.remove(cacheKey)
            }

            onAdLoaded(isSuccess)
        }

    return AdLoader(
        activity = activity,
        adSizes = adSizes,
        meta = meta,
        pos = pos,
        pgType = pgType,
        adListener = adListener
    ).loadNewAdRequest(recycledAdView)?.also {
        // The tag is what setupAd later compares with the cache key to decide whether this view
        // can be shown without reloading.
        it.tag = cacheKey
    }
}

private fun <T> saveAdToCacheAndShow(
        adViewCache: ViewCache<in T>?,
        cacheKey: T,
        adView: PublisherAdView,
        adContainer: ViewGroup
) {
    // The view is cached before its load result is known, and a later failure removes it through
    // the listener.
    adViewCache?.set(cacheKey, adView)
    putAdViewInContainer(adView, adContainer)
}

private fun putAdViewInContainer(
        adView: PublisherAdView,
        adContainer: ViewGroup
) {
    // A view can have only one parent, so it must leave any previous container before addView.
    // Failures there are logged rather than thrown.
    if (adView.parent != adContainer) {
        try {
            (adView.parent as? ViewGroup)?.removeView(adView)
        } catch (e: Exception) {
            // Timber.tag applies only to the next log call, so it must come immediately before
            // Timber.e.
            Timber.tag(adView.LOG_TAG)
            Timber.e(e, "removeViewFromParent")
        }
    }

    // Other PublisherAdViews left in the container are destroyed before adding, so one container
    // never holds two ad views. adView is not among them, as the check above shows.
    if (!adContainer.children.contains(adView)) {
        destroyAllPublisherAdViews(adContainer)
        adContainer.addView(adView)
    }
}

fun getAdListenerInstance(onFinishedLoadingAction: (isSuccess: Boolean) -> Unit): AdListener {
    // The super calls run first, so LoggingAdListener sees each event before the caller's action
    // reacts to it.
    return object : LoggingAdListener() {
        override fun onAdFailedToLoad(errorCode: Int) {
            super.onAdFailedToLoad(errorCode)
            onFinishedLoadingAction(false)
        }

        override fun onAdLoaded() {
            super.onAdLoaded()
            onFinishedLoadingAction(true)
        }

    }
}

/**
 * These are the view's laid-out pixel dimensions, so the result is "[0x0]" before layout.
 */
fun PublisherAdView.getSizeAsString(): String {
    return "[${width}x${height}]"
}

fun Array<AdSize>.getAdSizesAsString(): String {
    // With the default separator, {300x250, 320x50} becomes "[300x250], [320x50]".
    return joinToString(transform = { "[${it.width}x${it.height}]" })
}

fun PublisherAdView.getAdSizesAsString(): String {
    return adSizes.getAdSizesAsString()
}

/**
 * Wraps the string from createCCPAPrivacyString in a JSON Object under the "aps_privacy" key.
 * Returns null when there is no privacy string.
 *
 * @param dp_cf: represents the value for dp: Flag for to determine whether the user can forego ad personalization or not
 * @param isOptedOutOfSale: represents the CCPA Opt Out Status of the user
 */
fun createJsonObjectWithCCPAPrivacyString(dp_cf: Boolean, isOptedOutOfSale: Boolean): JSONObject? {
    return createCCPAPrivacyString(dp_cf, isOptedOutOfSale)?.let {
        JSONObject().apply {
            try {
                this.put("aps_privacy", it)
            } catch (e: JSONException) {
                // If put throws, the empty JSONObject is still returned rather than null.
                e.printStackTrace()
            }
        }
    }
}

/**
 * Creates the CCPA privacy string: "1YY" when dp_cf is set and the user has opted out of sale, null otherwise.
 *
 * @param dp_cf: represents the value for dp: Flag for to determine whether the user can forego ad personalization or not
 * @param isOptedOutOfSale: represents the CCPA Opt Out Status of the user
 */
fun createCCPAPrivacyString(dp_cf: Boolean, isOptedOutOfSale: Boolean): String? {
    return when (dp_cf) {
        true -> if (isOptedOutOfSale) "1YY" else null
        else -> null
    }
}
