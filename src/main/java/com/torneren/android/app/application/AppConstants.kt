/*
 * Holds app-wide string constants, chiefly preference keys and their values, bundle argument
 * names, analytics labels, categories and actions, deep link segments and push field names. Each
 * const val is inlined as a literal where it is used. The values are the literal keys, so editing
 * one leaves anything already stored under the old string unreachable through the constant.
 */
package com.torneren.android.app.application

object AppConstants {
    /**
     * Key strings follow no single pattern: some repeat the constant's name in upper case, and
     * others are snake case or camel case. Always refer to the constant rather than retyping the
     * string.
     */
    const val NEVER_ASK_PERMISSIONS = "neverAskAgainPermissions"

    const val PREFS_APP_NAME = "com.torneren.android"
    const val PREFS_DEFAULT_ZIPCODE = "PREFS_DEFAULT_ZIPCODE"
    const val PREFS_USER_LOCATION_ZIPCODE = "PREFS_USER_LOCATION_ZIPCODE"
    const val PREFS_USER_MANUALLY_INPUTTED_ZIPCODE = "PREFS_USER_MANUALLY_INPUTTED_ZIPCODE"
    const val PREFS_WEATHER_ICON = "PREFS_WEATHER_ICON"
    const val PREFS_ZIP_QUERIES = "PREFS_ZIP_QUERIES"


    const val PREF_SEVERE_WEATHER_ZIPS = "severe_weather_zips"
    /**
     * PREF_API_MODE is the key, and the four constants after it are the mode values to compare
     * against what is stored under it. API_MODE_FEATURE_DOMAIN is a separate key with the value
     * "url".
     */
    const val PREF_API_MODE = "api_mode"
    const val PREF_API_MODE_PROD = "prod"
    const val PREF_API_MODE_QA = "qa"
    const val PREF_API_MODE_STAGE = "stage"
    const val PREF_API_MODE_FEATURE = "feature"
    const val API_MODE_FEATURE_DOMAIN = "url"

    const val PREF_FOLLOW_ME_WEATHER_ENABLED = "follow_me_weather_enabled"

    const val SAVED_CONTENT_TUTORIAL = "SAVED_CONTENT_TUTORIAL"

    /**
     * Slash-separated labels nest sub-sections, so "weather/closings" and "weather/alerts" sit
     * under the plain "weather" label.
     */
    const val ANALYTICS_LABEL_WEATHER = "weather"
    const val ANALYTICS_LABEL_WEATHER_CLOSINGS = "weather/closings"
    const val ANALYTICS_LABEL_WEATHER_ALERTS = "weather/alerts"
    const val ANALYTICS_LABEL_ALERTS = "alerts"
    const val ANALYTICS_LABEL_ALERTBAR = "alertbar"
    const val ANALYTICS_LABEL_HAMBURGER = "hamburger"
    const val ANALYTICS_SCREENNAME_BROWSER = "/BrowserView/"
    const val ANALYTICS_VALUE_UNDEFINED = "undefined"
    const val CONTENT_ARTICLE = "article"
    const val CONTENT_LIVEVIDEO = "livevideo"
    const val CONTENT_VIDEO = "video"
    const val CONTENT_LISTICLE = "listicle"
    const val CONTENT_GALLERY = "gallery"
    const val TRANSIENT_IMAGE_TEXT = "transient"
    const val IS_APP_FIRST_LAUNCH = "IS_APP_FIRST_LAUNCH"
    const val CORE_BOOT_EVENT = "CORE_BOOT_EVENT"
    const val ENCODING = "UTF-8"
    const val HTML_MIME_TYPE = "text/html"
    const val PREF_REQUEST_AUTOPLAY_VIDEO = "request_autoplay"
    const val PREF_AUTOPLAY_VIDEO_ENABLED = "autoplay_enabled"
    const val PREF_VIEWED_VIDEO = "viewed_video"
    const val PREF_VIEWED_STORY = "viewed_story"
    const val PREF_VIEWED_GALLERY = "viewed_gallery"
    const val PREF_AGREED_LOCATION_DISCLAIMER_VERSION = "agreed_location_disclaimer_version"
    const val PREF_SKIP_WALKTHROUGH = "skip_walkthrough"
    /**
     * These two values match key names used by the IAB US Privacy string and by Google's
     * restricted data processing flag, so their exact spelling matters.
     */
    const val PREF_CCPA_RDP = "gad_rdp"
    const val PREF_IAB_US_PRIVACY = "IABUSPrivacy_String"
    const val PREF_SHOW_RATINGS_POPUP = "show_ratings_popup"

    const val BUNDLE_ARG_AUTHOR_COID = "authorCoid"
    const val BUNDLE_ARG_AUTHOR_UUID = "authorUuid"
    const val BUNDLE_ARG_FEED_TYPE = "feedType"
    const val BUNDLE_ARG_APP_BAR_TITLE = "appBarTitle"
    const val BUNDLE_ARG_WEB_LINK_CONTENT = "webLinkContent"
    const val BUNDLE_ARG_SERIALIZABLE_VIDEO = "serializableVideo"
    const val BUNDLE_ARG_SERIALIZABLE_GALLERY = "serializableGallery"
    const val BUNDLE_ARG_VIDEO_STREAM = "videoStream"
    const val BUNDLE_ARG_AD_TAG = "adTag"
    const val BUNDLE_ARG_AD_VOD_TAG = "adVodTag"
    const val BUNDLE_ARG_ITEM_ID = "itemId"
    const val BUNDLE_EVENT_NAME = "eventName"
    const val BUNDLE_ARG_HURRICANE_MEDIA = "hurricaneMedia"
    const val AD_TAG_INHERIT = "inherit"

    const val MEDIA_TYPE_NATIVE_SCREEN = "channel"
    const val MEDIA_TYPE_FEED_SCREEN = "FEED"

    const val TIMING_NAME_INITIAL = "appInitial"
    const val TIMING_NAME_OPEN = "appOpen"

    const val CORE_PUSH_ENABLED = "CORE_PUSH_ENABLED"

    /**
     * The radar deep link is spread over two constants, a start segment "weather" and a complement
     * "radar".
     */
    const val DEEPLINK_CONTENT_PATH_START = "content"
    const val DEEPLINK_MENU_PATH_START = "native"
    const val DEEPLINK_MAIN_FEED_START = "mainfeed"
    const val DEEPLINK_LOCATION_PERMISSIONS = "locationpermission"
    const val DEEPLINK_WEATHER_RADAR_START = "weather"
    const val DEEPLINK_WEATHER_RADAR_COMPLEMENT = "radar"
    const val DEEPLINK_WEATHER_ALERTS_START = "alerts"

    const val PUSH_ID = "id"
    const val PUSH_TYPE = "type"
    const val PUSH_DEEPLINK = "deeplink"

    const val BUNDLE_ARG_PERMISSION_REQUEST_REASON = "permission_request_reason"
    const val BUNDLE_ARG_NEED_BG_PERMISSION = "need_bg_permission"

    /**
     * Actions reuse text across categories. Share and save both use "feed" and "detail", and
     * ACTION_TAPTHROUGH equals ACTION_ALERT_TAPTHROUGH, so an action string alone does not
     * identify its event.
     */
    const val CATEGORY_BOOTING_EVENT = "booting"
    const val CATEGORY_NAVIGATION = "navigation"
    const val CATEGORY_SHARE_EVENT = "share"
    const val CATEGORY_SAVE_EVENT = "save"
    const val CATEGORY_VIDEO_VOD_EVENT = "video"
    const val CATEGORY_SCROLL_ENDLESS = "endless"

    const val ACTION_SHARE_FEED = "feed"
    const val ACTION_SHARE_DETAIL = "detail"

    const val ACTION_SAVE_FEED = "feed"
    const val ACTION_SAVE_DETAIL = "detail"

    const val ACTION_TAB_CHANGE = "tab"
    const val ACTION_TAPTHROUGH = "tapthrough"
    const val ACTION_ALERT_TAPTHROUGH = "tapthrough"

    const val ACTION_HEADER_CLICK = "header"

    /**
     * The suffixes "-L", "-nl" and "-nd" set live and nowcast views apart from the plain "view"
     * action.
     */
    const val ACTION_VIDEO_VIEW = "view"
    const val ACTION_LIVEVIDEO_VIEW = "view-L"

    const val ACTION_NOWCAST_LIVE_VIEW = "view-nl"
    const val ACTION_NOWCAST_DEMAND_VIEW = "view-nd"

    const val ACTION_SCROLL_ARTICLE = "article"

    const val BUNDLE_IS_CHAT_IN_TEST_MODE = "isInTestMode"

    const val BUNDLE_ARG_TYPE = "arg_type"
    const val BUNDLE_ARG_ALERT = "alert"
    const val BUNDLE_ARG_ALERT_LENGTH = "alertsLength"

    const val PREF_PENDING_ONBOARDING_EVENT = "pendingOnboardEventType"
    /**
     * Unlike the other keys, this one is prefixed with the same dotted name as PREFS_APP_NAME.
     */
    const val PREFS_VIEWED_GALLERIES = "com.torneren.android.viewed_galleries"

    //5 minutes
    const val FEED_REFRESH_INTERVAL = 1000L * 60 * 5

    /**
     * FEED_REFRESH_INTERVAL just above is a Long in milliseconds: 1000L * 60 * 5 = 300,000. The L
     * on the first factor makes the whole product a Long.
     */
    const val PREF_WIDGET_DATA = "widget_data"

    const val PREF_PUSH_SUBSCRIPTIONS = "user_push_subscriptions"

    const val SAVED_COIDS = "SAVED_COIDS"
    const val COIDS = "coids"

    const val ENDPOINT_CUSTOMFEED = "customfeed"
    const val FEED_SAVED = "saved"

    const val GENERAL_NOTIFICATION_CHANNEL = "notif_chan_general"

    /**
     * Lightning nearby and storm approaching each use three keys: one for whether the feature is
     * on, and one each for latitude and longitude.
     */
    const val PREF_LIGHTNING_NEARBY_ENABLED = "lightning_nearby_enabled"
    const val PREF_LIGHTNING_NEARBY_LATITUDE = "lightning_nearby_latitude"
    const val PREF_LIGHTNING_NEARBY_LONGITUDE = "lightning_nearby_longitude"

    const val PREF_STORM_APPROACHING_ENABLED = "storm_approaching_enabled"
    const val PREF_STORM_APPROACHING_LATITUDE = "storm_approaching_latitude"
    const val PREF_STORM_APPROACHING_LONGITUDE = "storm_approaching_longitude"

    const val CORE_PUSH_HOME_COID = "CORE_PUSH_HOME_COID"
    const val CORE_PUSH_QUIET_MODE_ENABLED = "CORE_PUSH_QUIET_MODE_ENABLED"
    const val CORE_PUSH_QUIET_START_TIME = "CORE_PUSH_QUIET_START_TIME"
    const val CORE_PUSH_QUIET_END_TIME = "CORE_PUSH_QUIET_END_TIME"
    const val CORE_PUSH_SOUND_ENABLED = "CORE_PUSH_SOUND_ENABLED"
    const val CORE_PUSH_VIBRATE_ENABLED = "CORE_PUSH_VIBRATE_ENABLED"
    const val MOBILE_ADHESION_FRAG_NAME = "mobileAdhesionFrag"
    /**
     * Like NEVER_ASK_PERMISSIONS, this key is camel case rather than a copy of the constant's
     * name.
     */
    const val ASKED_PERMISSIONS = "askedPermissions"
}
