/*
 * Holds two nullable string settings, and either may be null when absent.
 */
package com.elnefen.magnumapi.network.model.frequency

import java.io.Serializable

data class FrequencyPrimaryStream(
    val google_dai_asset_id_apps: String?,
    val preroll: String?
): Serializable
