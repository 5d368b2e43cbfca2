/*
 * Event classes for the event bus. The sealed groups let a subscriber's when over AppStateEvent,
 * VideoStateEvent or ChromecastEvent cover every case without an else branch. Classes without
 * fields signal only by their type; the others carry the changed data.
 */
package com.torneren.android.app.support.events

import com.elnefen.magnumapi.network.model.config.AppConfig
import com.elnefen.magnumapi.network.model.data.HeaderAlertsData

sealed class AppStateEvent {
    class OnAppForegroundedEvent : AppStateEvent()
    class OnAppBackgroundedEvent : AppStateEvent()
    class OnAppLeftForPermissionsEvent : AppStateEvent()
    class OnAppReturnedFromPermissionsEvent : AppStateEvent()
}

sealed class VideoStateEvent {
    /**
     * isAd tells an ad starting apart from content starting.
     */
    class OnVideoBeginEvent(val isAd: Boolean) : VideoStateEvent()
    class OnVideoEndedEvent(val isAd: Boolean) : VideoStateEvent()
    class OnPlaylistEndedEvent : VideoStateEvent()
}

sealed class ChromecastEvent {
    /**
     * The URL may be null.
     */
    class OnStartedStreamingToChromecastEvent(val mediaUrl: String?) : ChromecastEvent()
}

/** Where the content API lives: protocol + domain + /api/v1/ + station. */
data class ApiConfigEvent(val protocol: String, val domain: String, val station: String)

class AppConfigUpdatedEvent(val appConfig: AppConfig)

class HeaderDataUpdatedEvent(val headerData: HeaderAlertsData)

/**
 * Fine and background location grants are reported separately, so either can be true alone.
 */
class UserGrantedLocationPermissionEvent(val fineLocationPermissionGranted: Boolean, val backgroundLocationPermissionGranted: Boolean)

class LocationPermissionRequestFinishedEvent

class LocationDisclaimerAgreedEvent

class ClickedEnterFullscreenEvent

class ClickedExitFullscreenEvent
