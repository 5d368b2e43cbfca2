package com.torneren.android.app.utils.notification

data class NotificationCreationRequest(
    val channelId: String,
    val title: String? = null,
    val snackBarTitle: String? = null,
    val message: String,
    val deeplink: String,
    val imageUrl: String? = null,
    val campaignId: String? = null
) {
    companion object {
        /**
         * Example: type "Video" with coid "42" gives "content/Video/42", because the path keeps
         * the type's original case even though the support check ignores it. A coid with an
         * unsupported type falls through to sourceDeeplink.
         */
        fun create(
            channelId: String,
            title: String? = null,
            snackBarTitle: String,
            message: String,
            sourceDeeplink: String? = null,
            type: String? = null,
            coid: String? = null,
            imageUrl: String? = null,
            campaignId: String? = null
        ): NotificationCreationRequest {

            // coid is the content object id, which is used to construct the deeplink path and is heavily
            // prioritized over provided sourceDeeplink
            val deeplink = if (!coid.isNullOrEmpty()  && isContentTypeSupportedByDeeplink(type)) {
                "content/$type/$coid"
            } else if (sourceDeeplink.isNullOrBlank()) {
                // if there's no deeplink provided we just send the users to the main feed
                "mainfeed"
            } else {
                // Only reached with non-blank text, since whitespace-only links also go to
                // mainfeed.
                sourceDeeplink
            }

            return NotificationCreationRequest(
                channelId = channelId,
                title = title,
                snackBarTitle = snackBarTitle,
                message = message,
                deeplink = deeplink,
                campaignId = campaignId,
                imageUrl = imageUrl
            )
        }
    }
}
