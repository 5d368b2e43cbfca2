/*
 * Request body pairing site, device and address strings with StormPushSettings entries; pcl
 * defaults to 3 and plv to 4.
 */
package com.elnefen.android.hub.twcapi.data.entity

import java.io.Serializable

data class StormRequestBody(
    val siteCode : String,
    val deviceId : String,
    val address : String,
    val pcl : Int = 3,
    val plv : Int = 4,
    val pushSettings : List<StormPushSettings>
) : Serializable
