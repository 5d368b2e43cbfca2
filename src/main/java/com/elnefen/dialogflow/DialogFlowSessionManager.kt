/*
 * Runs one Dialogflow conversation. sendText and sendEvent wrap their input as a queryInput, and
 * detectIntent posts it on the IO dispatcher with the fixed parameters as payload, then reads back
 * the reply texts. The bearer token is fetched on the first request and cached for the session.
 * Every HTTP round trip goes through execute, which records the call in currentCall so that
 * destroy can cancel it and refuse later calls.
 */
package com.elnefen.dialogflow

import com.google.gson.JsonObject
import com.google.gson.JsonParser
import java.io.IOException
import java.util.UUID
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import okhttp3.Call
import okhttp3.MediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody

/**
 * One conversation (session) with the Dialogflow agent: sends the user's texts and events to the
 * agent's detectIntent endpoint and returns the agent's reply messages.
 */
class DialogFlowSessionManager(
    private val tokenFunctionUrl: String,
    project: String,
    private val parameters: Map<String, String>,
    private val okHttpClient: OkHttpClient
) {
    val sessionId: String = UUID.randomUUID().toString()

    /**
     * A project starting with "http" is taken as the full agent URL, with trailing slashes
     * trimmed. A plain id such as "demo" gives DIALOGFLOW_API +
     * "/projects/demo/agent/sessions/<id>:detectIntent".
     */
    private val detectIntentUrl: String =
        (if (project.startsWith("http")) project.trimEnd('/') else "$DIALOGFLOW_API/projects/$project/agent") +
            "/sessions/$sessionId:detectIntent"

    private var accessToken: String? = null

    /**
     * Volatile so that destroy, called from any thread, sees the call that execute last started.
     */
    @Volatile
    private var currentCall: Call? = null

    @Volatile
    var isDestroyed = false
        private set

    /**
     * The agent's replies to the user's [text].
     */
    suspend fun sendText(text: String): List<String> {
        return detectIntent(JsonObject().apply {
            add("text", JsonObject().apply {
                addProperty("text", text)
                addProperty("languageCode", LANGUAGE_CODE)
            })
        })
    }

    /**
     * The agent's replies to the event [eventName] (e.g. "WELCOME", which starts the conversation).
     */
    suspend fun sendEvent(eventName: String): List<String> {
        return detectIntent(JsonObject().apply {
            add("event", JsonObject().apply {
                addProperty("name", eventName)
                addProperty("languageCode", LANGUAGE_CODE)
            })
        })
    }

    /**
     * Ends the session: a request under way is cancelled and no more are sent.
     */
    fun destroy() {
        // The flag is set before cancelling, so a request that starts after the cancel finds it in
        // execute and fails instead of running.
        isDestroyed = true
        currentCall?.cancel()
    }

    private suspend fun detectIntent(queryInput: JsonObject): List<String> = withContext(Dispatchers.IO) {
        val body = JsonObject().apply {
            add("queryInput", queryInput)
            add("queryParams", JsonObject().apply {
                add("payload", JsonObject().apply {
                    // Each entry of parameters becomes a string property of payload, sent
                    // unchanged with every request of the session.
                    parameters.forEach { (key, value) -> addProperty(key, value) }
                })
            })
        }
        val request = Request.Builder()
            .url(detectIntentUrl)
            .header("Authorization", "Bearer ${getAccessToken()}")
            .post(RequestBody.create(JSON, body.toString()))
            .build()
        val response = JsonParser.parseString(execute(request)).asJsonObject
        // A reply without queryResult yields an empty list, not an error.
        val queryResult = response.getAsJsonObject("queryResult") ?: return@withContext emptyList<String>()
        // Only text messages count. Each message's text.text array is flattened in order, so a
        // message with two texts followed by one with a single text gives three strings; other
        // message kinds are skipped.
        val messages = queryResult.getAsJsonArray("fulfillmentMessages")
            ?.mapNotNull { it.asJsonObject.getAsJsonObject("text")?.getAsJsonArray("text") }
            ?.flatMap { texts -> texts.map { it.asString } }
            .orEmpty()
        if (messages.isNotEmpty()) {
            messages
        } else {
            // Falls back to the single fulfillmentText; if it is absent or empty, the result is an
            // empty list.
            listOfNotNull(queryResult.get("fulfillmentText")?.asString?.takeIf { it.isNotEmpty() })
        }
    }

    /**
     * The token from the token function, fetched once per session.
     */
    private fun getAccessToken(): String {
        accessToken?.let { return it }
        val request = Request.Builder().url(tokenFunctionUrl).build()
        val token = JsonParser.parseString(execute(request)).asJsonObject.get("token").asString
        accessToken = token
        return token
    }

    private fun execute(request: Request): String {
        // Checked on every round trip, so after destroy both the token fetch and the detectIntent
        // post fail with IOException.
        if (isDestroyed) throw IOException("Session $sessionId is destroyed")
        val call = okHttpClient.newCall(request)
        // Stored before execute blocks, so a destroy during the wait cancels this very call.
        currentCall = call
        call.execute().use { response ->
            val text = response.body()?.string().orEmpty()
            // A non-2xx reply becomes an IOException carrying the code, URL and body, which
            // propagates out of sendText or sendEvent.
            if (!response.isSuccessful) throw IOException("HTTP ${response.code()} from ${request.url()}: $text")
            return text
        }
    }

    companion object {
        const val PARAM_DEVICE_ID = "deviceId"
        const val PARAM_STATION = "station"
        const val PARAM_ZIP = "zip"
        const val PARAM_PRIVACY_URL = "privacyUrl"
        const val PARAM_TERMS_URL = "termsUrl"

        private const val DIALOGFLOW_API = "https://dialogflow.googleapis.com/v2"
        private const val LANGUAGE_CODE = "en-US"
        private val JSON = MediaType.parse("application/json; charset=utf-8")
    }
}
