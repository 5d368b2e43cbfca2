package com.elnefen.dialogflow

import okhttp3.OkHttpClient

/**
 * Builds the session managers that talk to the Dialogflow chat agent.
 */
object DialogFlowFactory {

    /**
     * A new session with its own session id. [tokenFunctionUrl] hands out the access token for the
     * agent of [project] (a project id, or the URL of the project's agent); the station name,
     * default zip, privacy and terms URLs go to the agent with every request, for its replies.
     */
    @JvmStatic
    fun buildSessionManagerInstance(
        deviceId: String,
        tokenFunctionUrl: String,
        stationName: String,
        defaultZip: String,
        project: String,
        privacyUrl: String,
        termsUrl: String,
        okHttpClient: OkHttpClient
    ): DialogFlowSessionManager {
        return DialogFlowSessionManager(
            tokenFunctionUrl,
            project,
            mapOf(
                DialogFlowSessionManager.PARAM_DEVICE_ID to deviceId,
                DialogFlowSessionManager.PARAM_STATION to stationName,
                DialogFlowSessionManager.PARAM_ZIP to defaultZip,
                DialogFlowSessionManager.PARAM_PRIVACY_URL to privacyUrl,
                DialogFlowSessionManager.PARAM_TERMS_URL to termsUrl
            ),
            okHttpClient
        )
    }
}
