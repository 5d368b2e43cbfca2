/*
 * Holds nullable metadata strings for one item and implements Serializable so it can be serialized
 * with Java serialization. The getters below turn a missing value into an empty string, so callers
 * get a non-null String.
 */
package com.elnefen.magnumapi.network.model.data

import java.io.Serializable

data class Meta(
    var nav_context: Array<String>? = null,
    var analytics_cat: String? = null,
    var ad_cat: String? = null,
    var analytics_screenname: String? = null,
    var preroll_tagV2: String? = null,
    var preroll_firetv: String? = null,
    var preroll_vod: String? = null,
    var preroll_vod_rdp: String? = null,
    var preroll_tag_rdp: String? = null,
    var url: String? = null,
    var collection: String? = null,
    var ad_dfp_tagV2: String? = null,
    var source_site: String? = null,
    var publish_date: String? = null,
    var section: String? = null,
    var subsection: String? = null,
    var all_collections: String? = null,
    val preroll_firetv_dvr: String? = null
) : Serializable {
    /**
     * Reads only the V2 tag field; a null value gives "".
     */
    fun getAdDfpTag(): String {
        return this.ad_dfp_tagV2 ?: ""
    }

    fun getSourceSite(): String {
        return source_site ?: ""
    }

    fun getPublishDate(): String {
        return publish_date ?: ""
    }

    /**
     * Returns the final entry of nav_context, so ["a", "b"] gives "b"; a null or empty array gives
     * "" rather than throwing.
     */
    fun lastNavContext(): String {
        return if (nav_context.isNullOrEmpty()) "" else nav_context!!.last()
    }
}
