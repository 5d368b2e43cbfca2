package com.elnefen.magnumapi.network.model.content.support

import java.io.Serializable

/**
 * Fields are mutable, and changing one changes equals and hashCode.
 */
data class BrandingStub(

        /**
         * Branding logo.
         */
        var logo: String? = null,

        /**
         * Branding logo for use on dark backgrounds.
         */
        var logo_white: String? = null,

        /**
         * Branding text.
         */
        var text: String? = null
) : Serializable
