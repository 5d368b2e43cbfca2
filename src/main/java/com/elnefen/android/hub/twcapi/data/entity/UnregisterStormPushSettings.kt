/*
 * Unregister entry for storm push; type defaults to 8, the same as StormPushSettings.
 */
package com.elnefen.android.hub.twcapi.data.entity

import java.io.Serializable

data class UnregisterStormPushSettings(
    val type : Int = 8
) : Serializable
