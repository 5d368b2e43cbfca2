/*
 * Feed unit for an on-air promo with a network, news and shows URLs, and media; its type stays
 * null unless set.
 */
package com.elnefen.magnumapi.network.model.unit

import com.elnefen.magnumapi.network.model.content.support.MediaStub

data class OnAirPromoUnit (
    var network: String? = null,
    var network_news_url: String? = null,
    var network_shows_url: String?= null,
    var media: MediaStub? = null
): FeedUnit() {
    companion object {
        @JvmField
        var NETWORK_ABC = "abc"
        @JvmField
        var NETWORK_CBS = "cbs"
        @JvmField
        var NETWORK_NBC = "nbc"
    }
}
