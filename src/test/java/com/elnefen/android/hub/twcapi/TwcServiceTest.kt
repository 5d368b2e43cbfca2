package com.elnefen.android.hub.twcapi

import com.elnefen.android.hub.twcapi.data.entity.LightningPushSettings
import com.elnefen.android.hub.twcapi.data.entity.LightningRequestBody
import com.elnefen.android.hub.twcapi.data.entity.Loc
import com.elnefen.android.hub.twcapi.data.entity.StormPushSettings
import com.elnefen.android.hub.twcapi.data.entity.StormRequestBody
import com.elnefen.android.hub.twcapi.data.entity.UnregisterStormPushSettings
import com.elnefen.android.hub.twcapi.data.entity.UnregisterStormRequestBody
import java.io.File
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import stubs.server.StandInServer

/** TwcService against the stand-in at the fixed TWC host. */
class TwcServiceTest {

    private val loc = Loc("home", 39.78, -89.65, "Home")

    @Test
    fun registerAndUnregisterPushSubscriptions() = runBlocking {
        // The path is relative to the working directory, so the test only finds the stub data when
        // run from a folder one level below the stubs folder.
        val server = StandInServer.start(File("../stubs/server/data"))
        try {
            val twc = TwcService()

            assertTrue(twc.registerForNearbyLightning(LightningRequestBody("wsam", "device-1", "token-1",
                pushSettings = listOf(LightningPushSettings(maxRange = 10.0, subTypes = "cg", locs = listOf(loc))))))
            assertTrue(twc.registerForStormApproaching(StormRequestBody("wsam", "device-1", "token-1",
                pushSettings = listOf(StormPushSettings(freq = 30, maxStartTime = 60, locs = listOf(loc))))))
            // The two registrations for device-1 must leave subscriptions of types 3 and 8. A set
            // is compared, so the order does not matter.
            assertEquals(setOf(3, 8), server.twcSubscriptions("device-1").map { it.get("type").asInt }.toSet())

            assertTrue(twc.unregisterForStormApproaching(UnregisterStormRequestBody("wsam", "device-1", "token-1",
                pushSettings = listOf(UnregisterStormPushSettings()))))
            // A list is compared here, so exactly one subscription, of type 3, must remain.
            assertEquals(listOf(3), server.twcSubscriptions("device-1").map { it.get("type").asInt })
        } finally {
            // Stops the server even when an assertion fails, so a later test can start its own.
            server.stop()
        }
    }
}
