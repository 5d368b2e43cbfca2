package com.elnefen.magnumapi.network.model

import com.elnefen.magnumapi.network.model.data.GeoPoint

import java.io.Serializable

/**
 * The Geographic Map Item.
 *
 * @property zoom The zoom number for the map.
 * @property center The center point for the map.
 * @property style The map style for the map.
 * @property geoJSON The GeoJSON string for the map.
 */
data class GeoMap(
    val zoom: Int,
    val center: GeoPoint,
    val style: String?,
    val geoJSON: String?
): Serializable
