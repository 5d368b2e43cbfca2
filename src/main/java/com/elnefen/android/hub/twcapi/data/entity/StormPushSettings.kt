/*
 * Holds one storm push entry; type defaults to 8, and locs carries the Loc values.
 */
package com.elnefen.android.hub.twcapi.data.entity

import java.io.Serializable

data class StormPushSettings(
    val type : Int = 8,
    val freq : Int,
    val maxStartTime : Int,
    val locs : List<Loc>
) : Serializable
