/*
 * Feed unit carrying sponsor text and an ad tag; type stays null.
 */
package com.elnefen.magnumapi.network.model.unit

data class SponsorAdUnit (
    val sponsor_text: String? = null,
    val ad_tag: String? = null
) : FeedUnit()
