/*
 * A video of a frequency search as the app uses it: only its media URL.
 */
package com.elnefen.magnumapi.network.model.frequency

data class SearchFrequencyVideo(
    val media_url: String
)
