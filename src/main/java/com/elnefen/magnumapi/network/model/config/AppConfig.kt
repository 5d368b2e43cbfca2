/*
 * Holds the app configuration that Gson fills from JSON, with nested types for alert settings,
 * platform limits and SDK flags. Most fields are nullable or defaulted, so absent keys leave null,
 * zero or false. A few computed accessors give non-null views of raw fields. The private mRec size
 * strings are reached only through getMrecSizes, which hands them to convertToMrecSizes, and that
 * calls convertToMrecSize once per entry.
 */
package com.elnefen.magnumapi.network.model.config

import com.elnefen.android.hub.makeSafe
import com.elnefen.magnumapi.network.model.content.Image
import com.google.gson.annotations.SerializedName
import java.io.Serializable

/**
 * This class represents Magnum's app config (serialized from JSON)
 */
data class AppConfig(

    val name: String? = null,

    val kw: String? = null,

    val domain: String? = null,

    val default_zipcode: String? = null,

    val gallery_ad_frequency: Int = 0,

    val sitekey: String? = null,

    val closings_enabled: Boolean = false,

    val article_ad_leaderboard_position: Int = 0,

    val article_ad_lowercontent_show: Boolean = false,

    val dfp_ad_prefixV2: String? = null,

    val flex_ad_tagV2: String? = null,

    val ugc_cta: String? = null,

    val email_feedback: String? = null,

    val email_newstip: String? = null,

    val connect_fb: String? = null,

    val connect_twitter: String? = null,

    val connect_gplus: String? = null,

    val connect_terms_url: String? = null,

    val connect_privacy_url: String? = null,

    val location_disclaimer: String? = null,

    val location_disclaimer_version: Int? = null,

    val analytics_ga_local: String? = null,

    val analytics_ga_rollup: String? = null,

    val copyright: String? = null,

    val menu: List<MenuItem>? = null,

    val author_background: Image? = null,

    val adhesion_freq: Int = 0,

    val alerts_standard: ArrayList<AlertsStandardItem>? = null,

    val nativo_android_baseurl: String? = null,

    val nativo_baseurl: String? = null,

    val nowcast_demand_cta: String? = null,

    val nowcast_live_cta: String? = null,

    val nowcast_title: String? = null,

    val nowcast_error_msg: String? = null,

    val push_homescreen_coid: Int = 0,

    val platform_support: PlatformSupport? = null,

    val sdks: Sdks? = null,

    val ccpa_enabled: Boolean = false,

    val ccpa_linktext: String? = null,

    val ccpa_siteurl: String? = null,

    val ccpa_appurl: String? = null,

    val ccpa_appurldroid: String? = null,

    val ccpa_nav: Boolean = false,

    val ccpa_navtext: String? = null,

    val dp_cf: Boolean = false,

    val dp_cf_url: String? = null,

    val dialogflow_tokenfunc: String? = null,

    val dialogflow_proj: String? = null,

    val dialogflow_subscription_group_id: String? = null,

    val alerts_weather_explainer: String? = null,

    val alerts_ibm_config: AlertsIbmConfig? = null,

    val frequency_enabled: Boolean = false,

    val dialogflow_onboarding_enabled: Boolean = false,

    private val article_ad_mrec_sizes: List<String>?,

    val ott_long_form_tag_firetv: String? = null,

    val ott_short_form_tag_firetv: String? = null,

    val ott_dvr_tag_firetv: String? = null,

    val ott_legacy_sunset: Boolean = false,

    val ott_vl_url: String? = null,

    val ott_terms_url: String? = null,

    val ott_privacy_url: String? = null,

    val ott_california_rights_url: String? = null,

    val ott_interest_based_ads_url: String? = null,

    val ott_logo_url: String? = null,

    val ott_background_img: String? = null,

    val ott_brand_text: String? = null,

    val ott_newscast_preview_img: String? = null

) : Serializable {
    // Falls back to an empty string when dfp_ad_prefixV2 is absent, so callers never need a null
    // check.
    val dfpAdPrefix: String
        get() = dfp_ad_prefixV2 ?: ""

    // Same non-null fallback as dfpAdPrefix, applied to flex_ad_tagV2.
    val flexAdTag: String
        get() = flex_ad_tagV2 ?: ""

    // Builds a new list on each call instead of caching it, so repeated calls repeat the parsing.
    fun getMrecSizes(): List<Pair<Int, Int>> {
        return article_ad_mrec_sizes.convertToMrecSizes()
    }

    // Carries android_min as a raw string; nothing here parses or compares it.
    data class PlatformSupport(
        val android_min: String? = null
    ) : Serializable

    // Gson maps the JSON keys "3" and "8" onto these two named fields.
    data class AlertsIbmConfig(
        @SerializedName("3")
        val lightningAlert: LightningAlert? = null,

        @SerializedName("8")
        val stormAlert: StormAlert? = null
    )

    data class LightningAlert(
        val maxRange: Double,
        val subTypes: String
    )

    data class StormAlert(
        val freq: Int,
        val maxStartTime: Int
    )

    data class Sdks(
        val factual: Boolean? = null,

        val foursquare: Boolean? = null
    ) : Serializable
}

/**
 * Convert the list of mRec size which configured on config to list of Pair<Int, Int>.
 * Sizes that can't be converted are skipped.
 *
 * @receiver The size string list from backend config.
 * @return List of Pair<Int, Int>
 */
fun List<String>?.convertToMrecSizes(): List<Pair<Int, Int>> {
    // Starts empty, so a missing list or one with no parsable entries gives an empty result rather
    // than null.
    val retMRecList = ArrayList<Pair<Int, Int>>()
    // The receiver may be null; makeSafe is applied to it before iterating.
    for (item in this.makeSafe()){
        // Entries that fail to parse return null and are skipped, so the output may be shorter
        // than the input while keeping the input's order.
        item.convertToMrecSize()?.let { retMRecList.add(it) }
    }
    return retMRecList
}

/**
 * Convert the config string to Pair<Int, Int>
 *
 * @receiver The size string from backend config. e.g. 300x250
 * @return Pair<Int, Int> value.
 */
fun String.convertToMrecSize(): Pair<Int, Int>? {
    // The split is case-sensitive and drops parts that are not integers, e.g. "300x250" gives
    // [300, 250], "300X250" gives [] and "300x" gives [300].
    val mrecArray = this.split("x")
        .mapNotNull { it.toIntOrNull() }
    // Exactly two integers are required; one integer, none, or three or more give null.
    return if(mrecArray.size == 2) {
        // The first number becomes the pair's first value and the second the pair's second, e.g.
        // "300x250" becomes (300, 250).
        mrecArray[0] to mrecArray[1]
    } else null
}
