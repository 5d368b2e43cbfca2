/*
 * Unregister entry for lightning push, whose only field, type, defaults to 3.
 */
package com.elnefen.android.hub.twcapi.data.entity

import java.io.Serializable

data class UnregisterLightningPushSettings(
    val type : Int = 3
) : Serializable
