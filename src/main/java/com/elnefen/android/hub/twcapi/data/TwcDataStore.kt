/*
 * Declares suspending register and unregister calls for lightning and storm alerts, each taking
 * its own request body type. A caller learns only success or failure as a Boolean and gets no
 * response data.
 */
package com.elnefen.android.hub.twcapi.data

import com.elnefen.android.hub.twcapi.data.entity.LightningRequestBody
import com.elnefen.android.hub.twcapi.data.entity.StormRequestBody
import com.elnefen.android.hub.twcapi.data.entity.UnregisterLightningRequestBody
import com.elnefen.android.hub.twcapi.data.entity.UnregisterStormRequestBody

/**
 * TWC push subscriptions; each call tells whether it succeeded.
 */
interface TwcDataStore {
    suspend fun registerLightning(lightningRequestBody: LightningRequestBody): Boolean

    suspend fun registerStorm(stormRequestBody: StormRequestBody): Boolean

    suspend fun unregisterLightning(unregisterLightningRequestBody: UnregisterLightningRequestBody): Boolean

    suspend fun unregisterStorm(unregisterStormRequestBody: UnregisterStormRequestBody): Boolean
}
