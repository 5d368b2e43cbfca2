/*
 * Request body with the same fields as UnregisterLightningRequestBody, but carrying
 * UnregisterStormPushSettings entries; pcl defaults to 3.
 */
package com.elnefen.android.hub.twcapi.data.entity

import java.io.Serializable

data class UnregisterStormRequestBody(
    val siteCode : String,
    val deviceId : String,
    val address : String,
    val pcl : Int = 3,
    val pushSettings : List<UnregisterStormPushSettings>
) : Serializable
