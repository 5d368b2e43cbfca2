/*
 * Describes a content author with identity, contact, social handles, a portrait image and a bio,
 * all optional and null by default. As a data class, equals and hashCode use only these ten fields
 * and ignore those inherited from Content.
 */
package com.elnefen.magnumapi.network.model.content

data class Author(
        var uuid: String? = null,
        var name: String? = null,
        var email: String? = null,
        var title: String? = null,
        var img: Image? = null,
        var twitter_username: String? = null,
        var facebook_username: String? = null,
        var facebook_uid: String? = null,
        var gplus_uid: String? = null,
        var bio: String? = null
) : Content()
