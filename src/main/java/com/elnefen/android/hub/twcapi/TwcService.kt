/*
 * A thin facade that forwards lightning and storm alert register and unregister requests to a data
 * store and returns its Boolean result unchanged. Every call is a suspend function, so callers
 * must run inside a coroutine. The store is not created until the first request arrives.
 */
package com.elnefen.android.hub.twcapi

import com.elnefen.android.hub.twcapi.data.TwcDataStore
import com.elnefen.android.hub.twcapi.data.remote.TwcDataStoreImpl
import com.elnefen.android.hub.twcapi.data.entity.LightningRequestBody
import com.elnefen.android.hub.twcapi.data.entity.StormRequestBody
import com.elnefen.android.hub.twcapi.data.entity.UnregisterLightningRequestBody
import com.elnefen.android.hub.twcapi.data.entity.UnregisterStormRequestBody

class TwcService {
    /**
     * Lazy, so the store is only built on first use; that one instance then serves every later
     * call on this service.
     */
    private val dataStore: TwcDataStore by lazy {
        TwcDataStoreImpl()
    }

    suspend fun registerForNearbyLightning(lightningRequestBody: LightningRequestBody): Boolean {
        return dataStore.registerLightning(lightningRequestBody)
    }

    suspend fun registerForStormApproaching(stormRequestBody: StormRequestBody): Boolean {
        return dataStore.registerStorm(stormRequestBody)
    }

    suspend fun unregisterForNearbyLightning(unregisterLightningRequestBody: UnregisterLightningRequestBody): Boolean {
        return dataStore.unregisterLightning(unregisterLightningRequestBody)
    }

    suspend fun unregisterForStormApproaching(unregisterStormRequestBody: UnregisterStormRequestBody): Boolean {
        return dataStore.unregisterStorm(unregisterStormRequestBody)
    }
}
