package com.elnefen.magnumapi.network.mappers

/**
 * Maps a response object of the API to the app's model.
 */
interface BaseMapper<S, T> {
    fun map(source: S): T
}
