/*
 * Content for a footer ad slot whose type is always set to footer_ad.
 */
package com.elnefen.magnumapi.network.model.content

import com.elnefen.magnumapi.network.model.type.ContentType

class FooterAd : Content()
{
    /**
     * Runs after Content's constructor, replacing its null default type.
     */
    init {
        this.type = ContentType.footer_ad
    }
}
