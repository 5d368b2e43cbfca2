/*
 * Base model for every piece of content: type, id, links, sharing, publication date, section,
 * meta, parent, branding, headline and caption, plus listicle numbering and an optional map.
 * Because it is Serializable, writing an instance also writes the objects it references, such as
 * the parent DetailContent and its Meta.
 */
package com.elnefen.magnumapi.network.model.content

import com.elnefen.magnumapi.network.model.GeoMap
import com.elnefen.magnumapi.network.model.content.support.BrandingStub
import com.elnefen.magnumapi.network.model.data.Meta
import com.elnefen.magnumapi.network.model.type.ContentType
import java.io.Serializable
import java.util.Date

/**
 * Every property has a default, so subclasses like FooterAd and Author call Content() with no
 * arguments; embedded is the only flag that defaults to true.
 */
open class Content(
        var type: ContentType? = null,
        var coid: Int = 0,
        var url: String? = null,

        /**
         * Content url for shares to social media & sms
         */
        var share_url: String? = null,
        var share_count: String? = null,
        var pub_date: Date? = null,
        var hide_display_date: Boolean = false,
        var embedded: Boolean = true,

        var section: String? = null,

        var meta: Meta? = null,
        var parent: DetailContent? = null,
        var branding: BrandingStub? = null,
        var headline: String? = null,
        var caption: String? = null,

        //Listicle
        var listicle_item_number: Int = 0,
        var listicle_hide_number: Boolean = false,

        var map: GeoMap? = null
) : Serializable
