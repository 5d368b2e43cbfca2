/*
 * Turns a content JSON object into the Content subclass named by its type field. The JSON is read
 * twice. The first read, with SIMPLE, gives a base Content used only to find the type. The second
 * read, with CUSTOM, fills the matching subclass with its own fields and dates. The link and
 * footer_ad types, and unknown types, get no second read.
 */
package com.elnefen.magnumapi.network.gson

import com.google.gson.JsonDeserializationContext
import com.google.gson.JsonDeserializer
import com.google.gson.JsonElement
import com.elnefen.android.hub.LOG_TAG
import com.elnefen.magnumapi.network.model.content.Article
import com.elnefen.magnumapi.network.model.content.Author
import com.elnefen.magnumapi.network.model.content.Content
import com.elnefen.magnumapi.network.model.content.Gallery
import com.elnefen.magnumapi.network.model.content.Graf
import com.elnefen.magnumapi.network.model.content.HtmlContent
import com.elnefen.magnumapi.network.model.content.Image
import com.elnefen.magnumapi.network.model.content.Listicle
import com.elnefen.magnumapi.network.model.content.LiveVideo
import com.elnefen.magnumapi.network.model.content.Mrec
import com.elnefen.magnumapi.network.model.content.Related
import com.elnefen.magnumapi.network.model.content.Video
import com.elnefen.magnumapi.network.model.content.WebviewContent
import com.elnefen.magnumapi.network.model.type.ContentType
import java.lang.reflect.Type

class ContentDeserializer : JsonDeserializer<Content?> {

    override fun deserialize(json: JsonElement?, typeOfT: Type?, context: JsonDeserializationContext?): Content? {
        // If SIMPLE yields null, as Gson does for null or JSON-null input, the method returns null
        // without checking the type.
        return AppGson.SIMPLE.fromJson(json, Content::class.java)?.let { content ->
            json?.let {
                when (content.type) {
                    // Decoding with the exact subclass does not re-enter this deserializer, which
                    // is registered only for Content itself.
                    ContentType.article -> AppGson.CUSTOM.fromJson(json, Article::class.java)
                    ContentType.listicle -> AppGson.CUSTOM.fromJson(json, Listicle::class.java)
                    ContentType.livevideo -> AppGson.CUSTOM.fromJson(json, LiveVideo::class.java)
                    ContentType.video -> AppGson.CUSTOM.fromJson(json, Video::class.java)
                    ContentType.image -> AppGson.CUSTOM.fromJson(json, Image::class.java)
                    ContentType.gallery -> AppGson.CUSTOM.fromJson(json, Gallery::class.java)
                    ContentType.author -> AppGson.CUSTOM.fromJson(json, Author::class.java)
                    ContentType.html -> AppGson.CUSTOM.fromJson(json, HtmlContent::class.java)
                    // A link keeps the base object from the first read, so no second read is made.
                    ContentType.link -> content
                    ContentType.webview -> AppGson.CUSTOM.fromJson(json, WebviewContent::class.java)
                    ContentType.graf -> AppGson.CUSTOM.fromJson(json, Graf::class.java)
                    ContentType.mrec -> AppGson.CUSTOM.fromJson(json, Mrec::class.java)
                    ContentType.related -> AppGson.CUSTOM.fromJson(json, Related::class.java)
                    // footer_ad entries decode to null, so the caller receives no object for them.
                    ContentType.footer_ad -> null
                    else -> {
                        "Unrecognized ContentType: ${content.type?.name}".run {
                            println("${this@ContentDeserializer.LOG_TAG} W: $this")
                        }
                        null
                    }
                }
            }
        }
    }
}
