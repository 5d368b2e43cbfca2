/*
 * Declares the Retrofit POST endpoints for TWC alert subscriptions. Lightning and storm share the
 * "register" path, and likewise "unregister", so only the JSON body tells the server which alert
 * kind is meant. The paths are relative, so they resolve against the Retrofit base URL.
 */
package com.elnefen.android.hub.twcapi.data.remote

import com.elnefen.android.hub.twcapi.data.entity.LightningRequestBody
import com.elnefen.android.hub.twcapi.data.entity.StormRequestBody
import com.elnefen.android.hub.twcapi.data.entity.UnregisterLightningRequestBody
import com.elnefen.android.hub.twcapi.data.entity.UnregisterStormRequestBody
import retrofit2.Call
import retrofit2.http.Body
import retrofit2.http.POST

/**
 * The TWC subscriptions API; only the response code is read.
 */
interface TwcApi {
    @POST("register")
    fun registerLightning(@Body body: LightningRequestBody): Call<Unit>

    @POST("register")
    fun registerStorm(@Body body: StormRequestBody): Call<Unit>

    @POST("unregister")
    fun unregisterLightning(@Body body: UnregisterLightningRequestBody): Call<Unit>

    @POST("unregister")
    fun unregisterStorm(@Body body: UnregisterStormRequestBody): Call<Unit>
}
