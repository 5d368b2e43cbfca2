/*
 * Serializable lightning alert settings with a range, a subtype string and watched locations.
 */
package com.elnefen.android.hub.twcapi.data.entity

import java.io.Serializable

data class LightningPushSettings(
    val type: Int = 3,
    val maxRange: Double,
    val subTypes: String,
    val locs: List<Loc>
) : Serializable
