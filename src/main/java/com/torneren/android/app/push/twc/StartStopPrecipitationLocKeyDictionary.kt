package com.torneren.android.app.push.twc

/**
 * Text templates of the start/stop precipitation pushes, by locKey. "<start>" stands for the
 * minutes until the precipitation starts.
 */
object StartStopPrecipitationLocKeyDictionary {

    private val textTemplates = mapOf(
        "PRECIP_RAIN_START" to "Rain is expected to start in about <start> minutes.",
        "PRECIP_RAIN_STOP" to "Rain is expected to stop in about <start> minutes.",
        "PRECIP_SNOW_START" to "Snow is expected to start in about <start> minutes.",
        "PRECIP_SNOW_STOP" to "Snow is expected to stop in about <start> minutes.",
        "PRECIP_MIX_START" to "Mixed precipitation is expected to start in about <start> minutes.",
        "PRECIP_MIX_STOP" to "Mixed precipitation is expected to stop in about <start> minutes.",
        "PRECIP_ICE_START" to "Freezing rain is expected to start in about <start> minutes.",
        "PRECIP_ICE_STOP" to "Freezing rain is expected to stop in about <start> minutes."
    )

    /**
     * Null for an unknown or null locKey.
     */
    fun getTextTemplate(locKey: String?): String? = textTemplates[locKey]
}
