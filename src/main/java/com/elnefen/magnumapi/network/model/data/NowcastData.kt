/*
 * Holds one nowcast entry's streams, titles, start time and ad parameters, mapped from JSON and
 * Serializable so it can be passed whole.
 */
package com.elnefen.magnumapi.network.model.data

import com.google.gson.annotations.SerializedName
import com.elnefen.magnumapi.network.model.type.NowcastMode
import java.io.Serializable
import java.util.Date

/**
 * All parameters have defaults, so absent JSON keys stay null or 0; Meta and NowcastMode values
 * must also be Serializable.
 */
data class NowcastData(
    var mode: NowcastMode? = null,
    var title: String? = null,
    var headline: String? = null,
    var coid: Int = 0,
    var stream: String? = null,
    var preview: String? = null,
    var start: Date? = null,
    var metadata: Meta? = null,
    @SerializedName("google_dai_rdp_cust_params")
    var googleDaiRdpCustParams: String? = null,
    @SerializedName("ott_mode")
    var ottMode: NowcastMode? = null,
    @SerializedName("ott_stream")
    var ottStream: String? = null,
    @SerializedName("program_title")
    var programTitle: String? = null,
    @SerializedName("ott_stream_title")
    var ottStreamTitle: String? = null,
    var google_dai_asset_id_apps: String? = null
) : Serializable
