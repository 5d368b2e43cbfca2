/*
 * Holds a summary of one media item as a Serializable data class nesting author, image, branding
 * and map records; equality, hashing and copy cover all seventeen properties.
 */
package com.elnefen.magnumapi.network.model.content.support

import com.elnefen.magnumapi.network.model.GeoMap
import com.elnefen.magnumapi.network.model.type.ContentType
import java.io.Serializable
import java.util.Date

/**
 * Every parameter has a default, so the JVM also gets a no-argument constructor; only coid, title,
 * subtitle, pub_date, headline and map can be reassigned later.
 */
data class MediaStub(
        var coid: Int = 0,
        val type: ContentType? = null,
        var title: String? = null,
        var subtitle: String? = null,
        val duration: Int? = null,
        val author: AuthorStub? = null,
        var pub_date: Date? = null,
        val img: ImageStub? = null,
        val has_video: Boolean = false,
        val share_url: String? = null,
        val share_count: String? = null,
        val link_url: String? = null,
        val branding: BrandingStub? = null,
        var headline: String? = null,
        val crops: Map<String, ImageStub>? = null,
        val copyright: String? = null,
        var map: GeoMap? = null
) : Serializable
