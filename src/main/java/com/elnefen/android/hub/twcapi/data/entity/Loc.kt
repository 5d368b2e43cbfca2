/*
 * Serializable named location with an id, latitude and longitude, nested in the lightning push
 * settings.
 */
package com.elnefen.android.hub.twcapi.data.entity

import java.io.Serializable

data class Loc(
    val id: String,
    val lat: Double,
    val lng: Double,
    val alias: String
) : Serializable
