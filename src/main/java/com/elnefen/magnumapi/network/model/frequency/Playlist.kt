package com.elnefen.magnumapi.network.model.frequency

import java.io.Serializable

/**
 * An entry of a FrequencyPlaylist; the app reads none of its values.
 */
class Playlist : Serializable
