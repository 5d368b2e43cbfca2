/*
 * Serializable payload for lightning alert registration, carrying the device, the address and the
 * push settings; pcl defaults to 3 and plv to 4.
 */
package com.elnefen.android.hub.twcapi.data.entity

import java.io.Serializable

data class LightningRequestBody(
    val siteCode: String,
    val deviceId: String,
    val address: String,
    val pcl: Int = 3,
    val plv: Int = 4,
    val pushSettings: List<LightningPushSettings>
) : Serializable
