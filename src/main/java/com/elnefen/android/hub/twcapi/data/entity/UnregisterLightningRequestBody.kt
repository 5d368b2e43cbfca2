/*
 * Request body sending site, device and address strings with UnregisterLightningPushSettings
 * entries; pcl defaults to 3.
 */
package com.elnefen.android.hub.twcapi.data.entity

import java.io.Serializable

data class UnregisterLightningRequestBody(
    val siteCode : String,
    val deviceId : String,
    val address : String,
    val pcl : Int = 3,
    val pushSettings : List<UnregisterLightningPushSettings>
) : Serializable
