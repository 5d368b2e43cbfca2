/*
 * Stand-in for the Dialogflow chat service (its token function and its agent's detectIntent
 * endpoint), which can't be had here: a small local HTTP server whose agent answers from the data
 * it is given (see data/agent.json); nothing is canned in this code.
 *
 * - GET  <url>token                                  -> {"token": "<this server's token>"}
 * - POST <url><anything>/sessions/<id>:detectIntent -> {"queryResult": {"queryText", "fulfillmentMessages"}}
 *   (bearer token required). An event's replies are data "events"[name]; a text's are those of the
 *   first data "intents" entry with a phrase the text contains (ignoring case), else "fallback".
 *   "$station", "$zip", "$privacyUrl", "$termsUrl" in a reply become the request payload's values.
 * Point the app at it with the config's dialogflow_tokenfunc = "<url>token" and dialogflow_proj =
 * "<url>agent".
 */
package stubs.chat

import com.google.gson.JsonArray
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.io.File
import java.net.InetSocketAddress
import java.util.Collections
import java.util.UUID

class ChatServer private constructor(private val agent: JsonObject) {

    private lateinit var http: HttpServer
    private val token = UUID.randomUUID().toString()

    /** Every detectIntent request body as received, in order. */
    val requests: MutableList<JsonObject> = Collections.synchronizedList(mutableListOf())

    val url: String get() = "http://127.0.0.1:${http.address.port}/"

    fun stop() {
        http.stop(0)
    }

    private fun handle(exchange: HttpExchange) {
        val path = exchange.requestURI.rawPath
        val (code, answer) = when {
            exchange.requestMethod == "GET" && path == "/token" ->
                200 to JsonObject().apply { addProperty("token", token) }
            exchange.requestMethod == "POST" && path.endsWith(":detectIntent") && path.contains("/sessions/") ->
                if (exchange.requestHeaders.getFirst("Authorization") != "Bearer $token") {
                    401 to error("bad token")
                } else {
                    val body = exchange.requestBody.reader(Charsets.UTF_8).use { JsonParser.parseReader(it) }.asJsonObject
                    requests.add(body)
                    200 to detectIntent(body)
                }
            else -> 404 to error("no such path: $path")
        }
        val bytes = answer.toString().toByteArray(Charsets.UTF_8)
        exchange.responseHeaders.add("Content-Type", "application/json; charset=utf-8")
        exchange.sendResponseHeaders(code, bytes.size.toLong())
        exchange.responseBody.use { it.write(bytes) }
    }

    private fun detectIntent(body: JsonObject): JsonObject {
        val queryInput = body.getAsJsonObject("queryInput")
        val payload = body.getAsJsonObject("queryParams")?.getAsJsonObject("payload") ?: JsonObject()
        val event = queryInput?.getAsJsonObject("event")?.get("name")?.asString
        val text = queryInput?.getAsJsonObject("text")?.get("text")?.asString.orEmpty()
        val replies = if (event != null) {
            agent.getAsJsonObject("events")?.getAsJsonArray(event)
        } else {
            agent.getAsJsonArray("intents")?.map { it.asJsonObject }?.firstOrNull { intent ->
                intent.getAsJsonArray("phrases")?.any { text.contains(it.asString, ignoreCase = true) } == true
            }?.getAsJsonArray("replies")
        } ?: agent.getAsJsonArray("fallback") ?: JsonArray()

        val texts = JsonArray().apply {
            replies.forEach { reply ->
                add(PLACEHOLDERS.fold(reply.asString) { s, key -> s.replace("$$key", payload.get(key)?.asString.orEmpty()) })
            }
        }
        return JsonObject().apply {
            addProperty("responseId", UUID.randomUUID().toString())
            add("queryResult", JsonObject().apply {
                addProperty("queryText", event ?: text)
                add("fulfillmentMessages", JsonArray().apply {
                    add(JsonObject().apply { add("text", JsonObject().apply { add("text", texts) }) })
                })
            })
        }
    }

    private fun error(message: String) = JsonObject().apply {
        add("error", JsonObject().apply { addProperty("message", message) })
    }

    companion object {
        private val PLACEHOLDERS = listOf("privacyUrl", "termsUrl", "station", "zip")

        /** Starts the server on 127.0.0.1:[port] (0: a free port) with the agent data [agent]. */
        @JvmStatic
        @JvmOverloads
        fun start(agent: JsonObject, port: Int = 0): ChatServer {
            val server = ChatServer(agent)
            server.http = HttpServer.create(InetSocketAddress("127.0.0.1", port), 0).apply {
                createContext("/") { server.handle(it) }
                start()
            }
            return server
        }

        /** Starts the server with the agent data of the JSON file [agentFile]. */
        @JvmStatic
        @JvmOverloads
        fun start(agentFile: File, port: Int = 0): ChatServer =
            start(agentFile.reader(Charsets.UTF_8).use { JsonParser.parseReader(it) }.asJsonObject, port)
    }
}

/** Runs the server alone: ChatServerKt [agentFile] [port]. */
fun main(args: Array<String>) {
    val server = ChatServer.start(File(args.getOrElse(0) { "stubs/chat/data/agent.json" }), args.getOrNull(1)?.toIntOrNull() ?: 8081)
    println("Chat stand-in on ${server.url}")
}
