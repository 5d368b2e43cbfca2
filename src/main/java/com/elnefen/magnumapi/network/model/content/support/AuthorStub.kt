package com.elnefen.magnumapi.network.model.content.support

import java.io.Serializable

/**
 * Every field has a default, so a stub can be built from partial data. Coid falls back to 0 and
 * the other fields to null.
 */
data class AuthorStub(

        /**
         * Author content ID.
         */
        val coid: Int = 0,

        /**
         * The universal id for the author.
         */
        val uuid: String? = null,

        /**
         * User's full name.
         */
        val name: String? = null,

        /**
         * Facebook id.
         */
        val facebook_uid: String? = null,

        /**
         * Facebook username.
         */
        val facebook_username: String? = null,

        /**
         * Twitter username.
         */
        val twitter_username: String? = null,

        /**
         * Google+ id.
         */
        val gplus_uid: String? = null,

        /**
         * Image data.
         */
        val img: ImageStub? = null
) : Serializable
