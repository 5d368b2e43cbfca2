/*
 * A Serializable playlist entry whose url, title and type are plain nullable strings.
 */
package com.elnefen.magnumapi.network.model.content

import java.io.Serializable

data class PlaylistItemResponse(val url: String?, val title: String?, val type: String?): Serializable
