/*
 * Stand-in for the content/weather/TWC servers, which can't be had here: a small local server that
 * answers the app's paths from a folder of JSON data files (see data/README.md). Every answer is
 * computed from that data (look-ups by id, filters, paging); nothing is canned in this code.
 *
 * - Content API (MagnumService), base http://127.0.0.1:<port>/api/v1/<any station>/
 * - Weather API (DewyService), https://weather.example/api/v1/ (also stage., feature., qa.), or
 *   http://127.0.0.1:<port>/weather/api/v1/
 * - TWC subscriptions, https://subs.media.weather.com/api/v3/subscriptions/, or
 *   http://127.0.0.1:<port>/twc/api/v3/subscriptions/
 * - Media files for the players, http://127.0.0.1:<port>/media/<name>, the bytes of data/media/<name>
 * - CCPA status (the config's dp_cf_url), http://127.0.0.1:<port>/ccpa/status?deviceId=<id>
 * The fixed hosts reach this server through -Djdk.net.hosts.file=stubs/server/hosts and the
 * HTTPS listener (port 443, keystore made by make-cert.sh) trusted with -Djavax.net.ssl.trustStore.
 */
package stubs.server

import com.google.gson.GsonBuilder
import com.google.gson.JsonArray
import com.google.gson.JsonElement
import com.google.gson.JsonNull
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.google.gson.JsonPrimitive
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import com.sun.net.httpserver.HttpsConfigurator
import com.sun.net.httpserver.HttpsServer
import java.io.File
import java.net.InetSocketAddress
import java.net.URLDecoder
import java.security.KeyStore
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors
import javax.net.ssl.KeyManagerFactory
import javax.net.ssl.SSLContext

class StandInServer private constructor(private val dataDir: File) {

    private val gson = GsonBuilder().serializeNulls().create()
    private lateinit var http: HttpServer
    private var https: HttpsServer? = null
    private val executor: ExecutorService = Executors.newCachedThreadPool()

    /** The host and path of every request, in order. */
    val requests: MutableList<String> = java.util.Collections.synchronizedList(mutableListOf())

    /** Every TWC request body as received, in order, with its path ("register"/"unregister"). */
    val twcRequests: MutableList<Pair<String, JsonObject>> = java.util.Collections.synchronizedList(mutableListOf())

    /** Current TWC subscriptions: deviceId to (push type to the registered push setting). */
    private val twcSubscriptions = mutableMapOf<String, MutableMap<Int, JsonObject>>()

    val port: Int get() = http.address.port
    val url: String get() = "http://127.0.0.1:$port/"

    /** The push settings currently registered for a device, as a test reads them back. */
    fun twcSubscriptions(deviceId: String): List<JsonObject> =
        synchronized(twcSubscriptions) { twcSubscriptions[deviceId]?.values?.toList().orEmpty() }

    fun stop() {
        http.stop(0)
        https?.stop(0)
        executor.shutdownNow()
    }

    private class Answer(val code: Int, val body: JsonElement)

    private fun handle(exchange: HttpExchange) {
        val host = exchange.requestHeaders.getFirst("Host").orEmpty().substringBefore(':')
        val path = exchange.requestURI.rawPath
        requests.add(host + path)
        if (path.startsWith("/media/")) return media(exchange)
        val answer = try {
            val query = parseQuery(exchange.requestURI.rawQuery)
            when {
                host in WEATHER_HOSTS && path.startsWith("/api/v1/") -> weather(path.removePrefix("/api/v1/"))
                host == TWC_HOST && path.startsWith(TWC_PATH) -> twc(path.removePrefix(TWC_PATH), exchange)
                path.startsWith("/weather/api/v1/") -> weather(path.removePrefix("/weather/api/v1/"))
                path.startsWith("/twc$TWC_PATH") -> twc(path.removePrefix("/twc$TWC_PATH"), exchange)
                path == "/ccpa/status" -> ccpaStatus(query["deviceId"])
                path.startsWith("/api/v1/") -> content(path.removePrefix("/api/v1/").substringAfter('/', ""), query)
                else -> notFound("no such path: $path")
            }
        } catch (e: Exception) {
            Answer(500, envelope(500, "stand-in server error: $e", JsonNull.INSTANCE))
        }
        val bytes = gson.toJson(answer.body).toByteArray(Charsets.UTF_8)
        exchange.responseHeaders.add("Content-Type", "application/json; charset=utf-8")
        exchange.sendResponseHeaders(answer.code, bytes.size.toLong())
        exchange.responseBody.use { it.write(bytes) }
    }

    /** A media file of data/media as it is, or 404 when there is none. */
    private fun media(exchange: HttpExchange) {
        val file = File(File(dataDir, "media"), exchange.requestURI.rawPath.removePrefix("/media/").substringAfterLast('/'))
        if (!file.isFile) {
            exchange.sendResponseHeaders(404, -1)
            return exchange.close()
        }
        exchange.sendResponseHeaders(200, file.length())
        exchange.responseBody.use { out -> file.inputStream().use { it.copyTo(out) } }
    }

    // ---- data files ----

    private fun read(name: String): JsonElement? =
        File(dataDir, name).takeIf { it.isFile }?.reader(Charsets.UTF_8)?.use { JsonParser.parseReader(it) }

    private fun readObject(name: String): JsonObject? = read(name)?.takeIf { it.isJsonObject }?.asJsonObject

    /** Content items, one file per coid in content/. */
    private fun allContent(): List<JsonObject> =
        File(dataDir, "content").listFiles { f -> f.name.endsWith(".json") }.orEmpty()
            .sortedBy { it.name }
            .mapNotNull { readObject("content/${it.name}") }

    private fun contentItem(coid: String): JsonObject? =
        coid.toIntOrNull()?.let { readObject("content/$it.json") }

    // ---- content API ----

    private fun envelope(code: Int, err: String?, data: JsonElement): JsonObject = JsonObject().apply {
        add("head", JsonObject().apply {
            addProperty("success", code in 200..299)
            addProperty("code", code)
            addProperty("err", err)
        })
        add("data", data)
    }

    private fun ok(data: JsonElement) = Answer(200, envelope(200, null, data))
    private fun notFound(err: String) = Answer(404, envelope(404, err, JsonNull.INSTANCE))

    private fun content(path: String, query: Map<String, String>): Answer {
        val parts = path.split('/').filter { it.isNotEmpty() }
        val zip = query["dewy"]
        return when (parts.firstOrNull()) {
            "config" -> read("config.json")?.let { ok(it) } ?: notFound("no config")
            "header" -> header(zip)
            "feed" -> parts.getOrNull(1)?.let { feed(it, zip) } ?: notFound("no feed type")
            "customfeed" -> customFeed(query["coids"].orEmpty(), zip)
            "content" -> parts.getOrNull(1)?.let { coid ->
                contentItem(coid)?.let { ok(contentData(it)) }
            } ?: notFound("no content ${parts.getOrNull(1)}")
            "author" -> parts.getOrNull(1)?.let { uuid ->
                author(uuid)?.let { ok(JsonObject().apply { add("content", it); add("meta", it.get("meta") ?: JsonNull.INSTANCE) }) }
            } ?: notFound("no author ${parts.getOrNull(1)}")
            "stories" -> parts.getOrNull(1)?.let { stories(it) } ?: notFound("no author")
            "closings" -> closings(query["zip"])
            "search" -> search(query["q"].orEmpty(), query["page"]?.toIntOrNull() ?: 1, query["types"].orEmpty())
            "widget" -> if (parts.getOrNull(1) == "home") widget(zip) else notFound("no widget ${parts.getOrNull(1)}")
            "frequency" -> when (parts.getOrNull(1)) {
                "main" -> frequencyMain()
                "search" -> frequencySearch(query["query"].orEmpty(), query["page_size"]?.toIntOrNull() ?: 0)
                else -> notFound("no frequency ${parts.getOrNull(1)}")
            }
            else -> notFound("no such path: $path")
        }
    }

    private fun contentData(item: JsonObject) = JsonObject().apply {
        add("content", item)
        add("meta", item.get("meta") ?: JsonNull.INSTANCE)
    }

    private fun author(uuid: String): JsonObject? =
        File(dataDir, "authors").listFiles { f -> f.name.endsWith(".json") }.orEmpty()
            .mapNotNull { readObject("authors/${it.name}") }
            .firstOrNull { it.str("uuid") == uuid }

    /** The stub a feed unit carries for a content item (MediaStub). */
    private fun mediaStub(item: JsonObject): JsonObject = JsonObject().apply {
        for (key in listOf("coid", "type", "title", "subtitle", "duration", "pub_date", "share_url", "share_count", "headline", "branding", "map")) {
            item.get(key)?.let { add(key, it) }
        }
        if (!has("subtitle")) item.get("dek")?.let { add("subtitle", it) }
        item.obj("author")?.let { a ->
            add("author", JsonObject().apply {
                for (key in listOf("coid", "uuid", "name", "twitter_username", "facebook_username")) a.get(key)?.let { add(key, it) }
                a.obj("img")?.let { img -> imageStub(img)?.let { add("img", it) } }
            })
        }
        image(item)?.let { img ->
            img.get("crops")?.let { add("crops", it) }
            img.get("copyright")?.let { add("copyright", it) }
            imageStub(img)?.let { add("img", it) }
        }
        addProperty("has_video", item.str("type") == "video" || item.obj("top_media")?.str("type") == "video")
        item.get("url")?.let { add("link_url", it) }
    }

    /** The image of an item: its own image, or its top media's. */
    private fun image(item: JsonObject): JsonObject? =
        item.obj("image") ?: item.obj("top_media")?.let { if (it.str("type") == "image") it else image(it) }

    /** The first crop of an image, as an ImageStub, with the image's copyright. */
    private fun imageStub(image: JsonObject): JsonObject? =
        image.obj("crops")?.entrySet()?.firstOrNull()?.value?.takeIf { it.isJsonObject }?.asJsonObject?.deepCopy()
            ?.apply { image.get("copyright")?.let { add("copyright", it) } }

    /**
     * Expands a feed unit of the data: a unit naming a "coid" gets the stub of that content item
     * (story: "media", top_story: "story"); sections are expanded unit by unit. Units naming an
     * unknown coid are left out. A hurricane threat meter keeps its coid: it is the article it opens.
     */
    private fun expandUnit(unit: JsonObject, zip: String?): JsonObject? {
        val out = unit.deepCopy()
        val type = out.str("type")
        if (type != "hurricane_threat_meter") out.remove("coid")?.let { coid ->
            val item = contentItem(coid.asString) ?: return null
            out.add(if (type == "top_story") "story" else "media", mediaStub(item))
        }
        out.arr("units")?.let { units ->
            out.add("units", JsonArray().apply { units.filter { it.isJsonObject }.mapNotNull { expandUnit(it.asJsonObject, zip) }.forEach { add(it) } })
        }
        if (zip != null && zip.matches(Regex("\\d{5}")) && (type == "weather_home" || type == "weather_lead")) {
            out.addProperty("closings", closedInstitutions(zip).size)
        }
        return out
    }

    private fun feedData(type: String, title: String?, page: Int, units: List<JsonObject>, meta: JsonElement?, zip: String?): JsonObject {
        val feed = JsonObject().apply {
            addProperty("type", type)
            addProperty("title", title)
            addProperty("page", page)
            add("units", JsonArray().apply { units.mapNotNull { expandUnit(it, zip) }.forEach { add(it) } })
            add("meta", meta ?: JsonNull.INSTANCE)
        }
        return zip?.let { mergeWeather(feed, it) } ?: feed
    }

    private fun feed(type: String, zip: String?): Answer {
        val feed = readObject("feeds/$type.json") ?: return notFound("no feed $type")
        val units = feed.arr("units")?.filter { it.isJsonObject }?.map { it.asJsonObject }.orEmpty()
        return ok(feedData(feed.str("type") ?: type, feed.str("title"), feed.get("page")?.asInt ?: 1, units, feed.get("meta"), zip))
    }

    /** The story units of the content items asked for, in the order asked; unknown coids are left out. */
    private fun customFeed(coids: String, zip: String?): Answer {
        val units = coids.split(',').map { it.trim() }.filter { contentItem(it) != null }.map { coid ->
            JsonObject().apply { addProperty("type", "story"); addProperty("coid", coid.toInt()) }
        }
        return ok(feedData("customfeed", null, 1, units, null, zip))
    }

    private fun header(zip: String?): Answer {
        val header = readObject("header.json") ?: return notFound("no header")
        if (zip == null) return ok(header)
        val merged = mergeWeather(header, zip)
        weatherFile(zip)?.let { w -> for (key in listOf("city", "state", "zip")) w.get(key)?.let { merged.add(key, it) } }
        return ok(merged)
    }

    /** Widget: the widget file, its alerts taken from the header's alert bar and its top story from the main feed. */
    private fun widget(zip: String?): Answer {
        val widget = readObject("widget.json") ?: return notFound("no widget")
        val alertbar = readObject("header.json")?.obj("alertbar")
        val alerts = widget.obj("alerts") ?: JsonObject()
        alerts.add("alerts", JsonArray().apply {
            alertbar?.arr("alerts")?.filter { it.isJsonObject }?.forEach { a ->
                add(JsonObject().apply { for (key in listOf("coid", "type", "title", "text", "dest")) a.asJsonObject.get(key)?.let { add(key, it) } })
            }
        })
        alertbar?.get("reload")?.let { alerts.add("reload", it) }
        widget.add("alerts", alerts)
        if (!widget.has("top_story")) {
            readObject("feeds/main.json")?.arr("units")?.map { it.asJsonObject }?.firstOrNull { it.str("type") == "top_story" }
                ?.let { expandUnit(it, zip) }?.let { widget.add("top_story", it) }
        }
        return ok(zip?.let { mergeWeather(widget, it) } ?: widget)
    }

    private fun stories(authorUuid: String): Answer {
        if (author(authorUuid) == null) return notFound("no author $authorUuid")
        val units = allContent().filter { it.obj("author")?.str("uuid") == authorUuid }
            .sortedByDescending { it.str("pub_date").orEmpty() }
            .map { JsonObject().apply { addProperty("type", "story"); add("media", mediaStub(it)) } }
        return ok(JsonObject().apply {
            addProperty("page", 1)
            add("units", JsonArray().apply { units.forEach { add(it) } })
        })
    }

    /** Institutions of closings.json listed for the zip (all when no zip is given). */
    private fun closedInstitutions(zip: String?): List<JsonObject> =
        readObject("closings.json")?.arr("institutions")?.map { it.asJsonObject }.orEmpty()
            .filter { zip == null || it.arr("zips")?.any { z -> z.asString == zip } == true }

    /** Closings for a zip, grouped by the first letter of the institution's name. */
    private fun closings(zip: String?): Answer {
        val file = readObject("closings.json") ?: return notFound("no closings")
        val found = closedInstitutions(zip).sortedBy { it.str("name").orEmpty() }
        val groups = found.groupBy { it.str("name").orEmpty().take(1).uppercase() }
        val messages = file.obj("search_messages")
        val message = when {
            found.isEmpty() -> messages?.str("none")
            else -> messages?.str("found")
        }?.replace("{count}", found.size.toString())?.replace("{zip}", zip.orEmpty())
        return ok(JsonObject().apply {
            add("closings", JsonArray().apply {
                groups.forEach { (letter, institutions) ->
                    add(JsonObject().apply {
                        addProperty("letter", letter)
                        add("institutions", JsonArray().apply { institutions.forEach { i -> add(i.deepCopy().apply { remove("zips") }) } })
                    })
                }
            })
            addProperty("search_message", message)
        })
    }

    private fun words(text: String) = text.lowercase().split(Regex("\\W+")).filter { it.isNotEmpty() }

    /** Items whose headline/title/summary hold every word of the query, newest first, one page of search.json's page_size. */
    private fun search(q: String, page: Int, types: String): Answer {
        val settings = readObject("search.json")
        val pageSize = settings?.get("page_size")?.asInt ?: 10
        val typeList = types.split(',').map { it.trim() }.filter { it.isNotEmpty() }
        val queryWords = words(q)
        val matches = allContent()
            .filter { typeList.isEmpty() || it.str("type") in typeList }
            .filter { item ->
                val text = words(listOf("headline", "title", "dek", "subtitle").mapNotNull { item.str(it) }.joinToString(" "))
                queryWords.isNotEmpty() && queryWords.all { it in text }
            }
            .sortedByDescending { it.str("pub_date").orEmpty() }
        val hits = matches.drop((page.coerceAtLeast(1) - 1) * pageSize).take(pageSize).map { item ->
            JsonObject().apply {
                item.get("type")?.let { add("type", it) }
                item.get("coid")?.let { add("coid", it) }
                add("title", item.get("headline") ?: item.get("title") ?: JsonNull.INSTANCE)
                add("text", item.get("dek") ?: item.get("subtitle") ?: JsonNull.INSTANCE)
                item.get("pub_date")?.let { add("pub_date", it) }
                item.get("duration")?.let { add("duration", it) }
                image(item)?.let { add("image", it) }
            }
        }
        return ok(JsonObject().apply {
            addProperty("page", page)
            add("hits", JsonArray().apply { hits.forEach { add(it) } })
            addProperty("total", matches.size)
            addProperty("types", types)
            add("sort", settings?.get("sort") ?: JsonNull.INSTANCE)
        })
    }

    private fun frequencyMain(): Answer {
        val frequency = readObject("frequency.json") ?: return notFound("no frequency")
        return ok(frequency.deepCopy().apply { remove("videos") })
    }

    /** Videos whose title/description hold every query word, at most pageSize of them. */
    private fun frequencySearch(query: String, pageSize: Int): Answer {
        val frequency = readObject("frequency.json") ?: return notFound("no frequency")
        val queryWords = words(query)
        val matches = frequency.arr("videos")?.map { it.asJsonObject }.orEmpty().filter { v ->
            val text = words("${v.str("title").orEmpty()} ${v.str("description").orEmpty()}")
            queryWords.all { it in text }
        }
        return ok(JsonObject().apply {
            add("videos", JsonArray().apply { matches.take(pageSize).forEach { add(it) } })
            addProperty("total", matches.size)
            add("meta", frequency.get("meta") ?: JsonNull.INSTANCE)
        })
    }

    // ---- weather API ----

    private fun weatherFile(zip: String): JsonObject? =
        zip.takeIf { it.matches(Regex("\\d{5}")) }?.let { readObject("weather/$it.json") }

    /** The simple, full or alerts view of a zip's weather file, under "data" as DewyApi reads it. */
    private fun weatherView(kind: String, zip: String): JsonObject? {
        val w = weatherFile(zip) ?: return null
        val alerts = w.arr("alerts") ?: JsonArray()
        val keys = when (kind) {
            "simple" -> listOf("city", "state", "zip", "tz", "tz_long", "report_time", "current", "radar_url")
            "full" -> listOf("city", "state", "zip", "tz", "tz_long", "current", "daily", "hourly")
            "alerts" -> listOf("city", "state", "zip", "tz", "tz_long", "report_time")
            else -> return null
        }
        val data = JsonObject().apply {
            keys.forEach { key -> w.get(key)?.let { add(key, it) } }
            if (kind == "alerts") add("alerts", alerts) else addProperty("alerts_count", alerts.size())
        }
        return JsonObject().apply { add("data", data) }
    }

    private fun weather(path: String): Answer {
        val parts = path.split('/').filter { it.isNotEmpty() }
        val view = if (parts.size == 2) weatherView(parts[0], parts[1]) else null
        return view?.let { Answer(200, it) } ?: Answer(404, JsonObject().apply { addProperty("error", "no weather for $path") })
    }

    /**
     * Replaces the "$dewy-simple:<path>" and "$dewy-full:<path>" strings of a response with the
     * value at "data.<path>" of that zip's simple or full weather, as the app's ApiMappable does.
     * Without weather for the zip the strings stay for the app to fill.
     */
    private fun mergeWeather(element: JsonObject, zip: String): JsonObject {
        val views = mapOf("\$dewy-simple" to weatherView("simple", zip), "\$dewy-full" to weatherView("full", zip))
        fun resolve(e: JsonElement): JsonElement = when {
            e.isJsonObject -> JsonObject().apply { e.asJsonObject.entrySet().forEach { (k, v) -> add(k, resolve(v)) } }
            e.isJsonArray -> JsonArray().apply { e.asJsonArray.forEach { add(resolve(it)) } }
            e.isJsonPrimitive && e.asJsonPrimitive.isString -> {
                val parts = e.asString.split(':')
                val view = if (parts.size == 2) views[parts[0]] else null
                if (view != null) JsonPrimitive(valueAt(view, "data.${parts[1]}").orEmpty()) else e
            }
            else -> e
        }
        return resolve(element).asJsonObject
    }

    /** The string at a dotted path: object members, array indexes or "{field=value}" selectors. */
    private fun valueAt(root: JsonElement, path: String): String? {
        var e: JsonElement? = root
        for (key in path.split('.')) {
            e = when {
                e == null -> null
                e.isJsonObject -> e.asJsonObject.get(key)
                e.isJsonArray -> {
                    val arr = e.asJsonArray
                    key.toIntOrNull()?.let { arr.getOrNull(it) } ?: Regex("\\{(.+)=(.+)\\}").matchEntire(key)?.let { m ->
                        arr.firstOrNull { it.isJsonObject && it.asJsonObject.str(m.groupValues[1]) == m.groupValues[2] }
                    }
                }
                else -> null
            }
        }
        return e?.takeIf { it.isJsonPrimitive }?.asString
    }

    // ---- CCPA status ----

    /** Whether the device is among the opted-out devices of ccpa.json. */
    private fun ccpaStatus(deviceId: String?): Answer {
        val optedOut = readObject("ccpa.json")?.arr("opted_out") ?: return Answer(404, JsonObject().apply { addProperty("error", "no ccpa data") })
        return Answer(200, JsonObject().apply { addProperty("optedOut", optedOut.any { it.asString == deviceId }) })
    }

    // ---- TWC subscriptions ----

    /** register adds or replaces the device's push settings by type, unregister drops them; answers the device's subscriptions. */
    private fun twc(path: String, exchange: HttpExchange): Answer {
        if (exchange.requestMethod != "POST" || path !in listOf("register", "unregister")) {
            return Answer(404, JsonObject().apply { addProperty("error", "no such path: $path") })
        }
        val body = exchange.requestBody.reader(Charsets.UTF_8).use { JsonParser.parseReader(it) }
        val deviceId = body.takeIf { it.isJsonObject }?.asJsonObject?.str("deviceId")
            ?: return Answer(400, JsonObject().apply { addProperty("error", "deviceId missing") })
        body as JsonObject
        twcRequests.add(path to body)
        val current = synchronized(twcSubscriptions) {
            val settings = twcSubscriptions.getOrPut(deviceId) { mutableMapOf() }
            body.arr("pushSettings")?.map { it.asJsonObject }.orEmpty().forEach { s ->
                val type = s.get("type")?.asInt ?: return@forEach
                if (path == "register") {
                    settings[type] = s.deepCopy().apply {
                        body.get("siteCode")?.let { add("siteCode", it) }
                        body.get("address")?.let { add("address", it) }
                    }
                } else {
                    settings.remove(type)
                }
            }
            settings.values.toList()
        }
        return Answer(200, JsonObject().apply {
            addProperty("deviceId", deviceId)
            add("pushSettings", JsonArray().apply { current.forEach { add(it) } })
        })
    }

    private fun parseQuery(raw: String?): Map<String, String> =
        raw.orEmpty().split('&').filter { it.isNotEmpty() }.associate {
            URLDecoder.decode(it.substringBefore('='), "UTF-8") to URLDecoder.decode(it.substringAfter('=', ""), "UTF-8")
        }

    companion object {
        private val WEATHER_HOSTS = listOf("weather.example", "stage.weather.example", "feature.weather.example", "qa.weather.example")
        private const val TWC_HOST = "subs.media.weather.com"
        private const val TWC_PATH = "/api/v3/subscriptions/"

        /**
         * Starts the plain HTTP listener on 127.0.0.1:[port] (0: a free port) and, when a keystore
         * is given (by default the system property standin.keystore), the HTTPS listener on
         * [httpsPort] for the fixed weather and TWC hosts.
         */
        @JvmStatic
        @JvmOverloads
        fun start(
            dataDir: File,
            port: Int = 0,
            keyStore: File? = System.getProperty("standin.keystore")?.let { File(it) },
            httpsPort: Int = 443,
            password: String = System.getProperty("standin.keystore.password") ?: "changeit",
        ): StandInServer {
            val server = StandInServer(dataDir)
            server.http = HttpServer.create(InetSocketAddress("127.0.0.1", port), 0).apply {
                createContext("/") { server.handle(it) }
                executor = server.executor
                start()
            }
            if (keyStore != null) {
                val ks = KeyStore.getInstance("PKCS12").apply { keyStore.inputStream().use { load(it, password.toCharArray()) } }
                val kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm()).apply { init(ks, password.toCharArray()) }
                val ssl = SSLContext.getInstance("TLS").apply { init(kmf.keyManagers, null, null) }
                server.https = HttpsServer.create(InetSocketAddress("127.0.0.1", httpsPort), 0).apply {
                    httpsConfigurator = HttpsConfigurator(ssl)
                    createContext("/") { server.handle(it) }
                    executor = server.executor
                    start()
                }
            }
            return server
        }

        private fun JsonObject.str(key: String): String? = get(key)?.takeIf { it.isJsonPrimitive }?.asString
        private fun JsonObject.obj(key: String): JsonObject? = get(key)?.takeIf { it.isJsonObject }?.asJsonObject
        private fun JsonObject.arr(key: String): JsonArray? = get(key)?.takeIf { it.isJsonArray }?.asJsonArray
        private fun JsonArray.getOrNull(i: Int): JsonElement? = if (i in 0 until size()) get(i) else null
    }
}

/** Runs the server alone: StandInServerKt <dataDir> [port]; the HTTPS listener starts when -Dstandin.keystore is set. */
fun main(args: Array<String>) {
    val server = StandInServer.start(File(args.getOrElse(0) { "stubs/server/data" }), args.getOrNull(1)?.toIntOrNull() ?: 8080)
    println("Stand-in server on ${server.url} (data ${args.getOrElse(0) { "stubs/server/data" }})")
}
