package com.torneren.android.app.ads_analytics.firebase

/**
 * This sealed class limits the events that can be
 * sent to Firebase to the ones declared here
 */
sealed class FirebaseEvent(val name: String) {

    // Location Service Onboarding events - start

    class UserEnabledLocationServicesOnboarding
        : FirebaseEvent("locserv_true")

    /**
     * locserv_true and locserv_false record the two outcomes of the same onboarding choice.
     */
    class UserBypassedLocationServicesOnboarding
        : FirebaseEvent("locserv_false")

    // Location Service Onboarding events - end

    // Action Bar Events

    class UserInteractedWithHamburgerMenu : FirebaseEvent(
            "nav_hamburger")

    /**
     * Action bar events share the nav_ prefix.
     */
    class UserInteractedWithStationLogo : FirebaseEvent(
            "nav_stationlogo")

    class UserInteractedWithWeatherIcon : FirebaseEvent(
            "nav_weather")

    class UserInteractedWithAlertIcon : FirebaseEvent(
            "nav_alert")

    // Action Bar Events - end

    // Endless Scroll Events

    class UserScrolledToNewArticleViaEndlessScroll(val position: Int)
        : FirebaseEvent("article_scroll_" + position)

    // Endless Scroll Events - end

    // Video Click Events

    class VideoClicked : FirebaseEvent("video_view")

    /**
     * Suffixes split video_view by click source: l for live, nl for the Nowcast live banner, nd
     * for the Nowcast on-demand banner.
     */
    class LiveVideoClicked : FirebaseEvent("video_view_l")

    class NowcastLiveBannerClicked : FirebaseEvent("video_view_nl")

    class NowcastOnDemandBannerClicked : FirebaseEvent("video_view_nd")

    // Video Click Events - end

    // Video Player Events

    class VideoContentBegins : FirebaseEvent("video_play_start")

    /**
     * Progress names count q1 to q3, and completion takes q4 rather than a separate name.
     */
    class VideoContentPlayedFirstQuarter : FirebaseEvent("video_play_q1")

    class VideoContentPlayedSecondQuarter : FirebaseEvent("video_play_q2")

    class VideoContentPlayedThirdQuarter : FirebaseEvent("video_play_q3")

    class VideoContentCompleted : FirebaseEvent("video_play_q4")

    /**
     * The start-button tap is video_play, kept distinct from video_play_start for content
     * beginning.
     */
    class UserInteractedWithPlayerStartButton
        : FirebaseEvent("video_play")

    class VideoPlayerPaused : FirebaseEvent("video_pause")

    /**
     * ff and rw tell the scrub direction apart.
     */
    class UserScrubsVideoPlayerForward : FirebaseEvent("video_ff")

    class UserScrubsVideoPlayerBackward : FirebaseEvent("video_rw")

    // Video Player Events - end
}
