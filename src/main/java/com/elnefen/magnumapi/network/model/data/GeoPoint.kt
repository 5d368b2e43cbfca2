package com.elnefen.magnumapi.network.model.data

import java.io.Serializable

/**
 * The center point of a GeoMap.
 */
data class GeoPoint(
    val latitude: Double,
    val longitude: Double
) : Serializable
