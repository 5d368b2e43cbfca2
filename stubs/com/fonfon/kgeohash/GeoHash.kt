// Small replacement for the kgeohash library, which no registry serves: the geohash of a location
// with the given number of characters (each character halves longitude and latitude in turn, five
// times), given by toString().
package com.fonfon.kgeohash

import android.location.Location

class GeoHash(location: Location, charsCount: Int) {
    private val hash: String

    init {
        val latRange = doubleArrayOf(-90.0, 90.0)
        val lonRange = doubleArrayOf(-180.0, 180.0)
        val builder = StringBuilder()
        var isLon = true
        var bits = 0
        var index = 0
        while (builder.length < charsCount) {
            val range = if (isLon) lonRange else latRange
            val value = if (isLon) location.longitude else location.latitude
            val mid = (range[0] + range[1]) / 2
            index = index shl 1
            if (value >= mid) {
                index = index or 1
                range[0] = mid
            } else {
                range[1] = mid
            }
            isLon = !isLon
            if (++bits == 5) {
                builder.append(BASE32[index])
                bits = 0
                index = 0
            }
        }
        hash = builder.toString()
    }

    override fun toString(): String = hash

    private companion object {
        const val BASE32 = "0123456789bcdefghjkmnpqrstuvwxyz"
    }
}
