package com.elnefen.magnumapi.network.model.config

import kotlin.jvm.JvmStatic

/**
 * Define an Alert item. Include the standard/weather/lightning/precipitation alert object.
 *
 * @property name The Silo alert name field. e.g. Breaking News, Thunderstorm.
 * @property attribute The Silo alert value field. e.g breaking-news, thunderstorm.
 * @property type the alert type. See the static valid alert type below.
 * @property description The description field for the alert. e.g. Notifies user of the latest breaking news or severe weather alerts.
 * @property faqs_coid The FAQS coid related to the silo.
 * @property auto_join Check if set the auto join the silo for the user.
 */
data class AlertsStandardItem(
    var name: String? = null,
    var attribute: String? = null,
    var type: String? = null,
    var description: String? = null,
    var faqs_coid: Int = 0,
    var auto_join: Boolean = false
) {
    /**
     * Return is the alert item is a valid to be push on the list.
     */
    fun isValidAlert(): Boolean {
        // Valid only for one of the four known types, and a standard alert also needs a non-empty
        // attribute.
        return (TYPE_STANDARD == type || TYPE_WEATHER == type || TYPE_LIGHTNING == type || TYPE_PRECIPITATION == type) &&
                ((TYPE_STANDARD != type) || (!attribute.isNullOrEmpty()))
    }

    companion object {
        /**
         * The value from backend config for standard type.
         */
        const val TYPE_STANDARD = "standard"

        /**
         * The value from backend config for weather type.
         */
        const val TYPE_WEATHER = "weather"

        /**
         * The value from backend config for lightning type.
         */
        const val TYPE_LIGHTNING = "lightning"

        /**
         * The value from backend config for precipitation type.
         */
        const val TYPE_PRECIPITATION = "precipitation"

        /**
         * This is a same alert check method which compare the type and pass.
         *
         * @param i1 The alert item 1 to compare.
         * @param i2 The alert item 2 to compare.
         * @return Return is these two alert are the same ones.
         */
        @JvmStatic
        fun isSameAlert(
            i1: AlertsStandardItem?,
            i2: AlertsStandardItem?
        ): Boolean {
            // The same reference matches itself, so two nulls also count as the same alert.
            return if (i1 === i2) {
                true
            } else {
                if (i1 != null && i2 != null) {
                    // Invalid items never match, even when their fields are equal.
                    if (
                        i1.isValidAlert() && i2.isValidAlert() &&
                        (i1.type == i2.type)
                    ) {
                        // If this is a standard type alert, check the attribute it's same
                        // Else treated as a same alert, we should only one on the list.
                        if (TYPE_STANDARD == i1.type) {
                            // Standard alerts are told apart by attribute. Weather, lightning and
                            // precipitation alerts match on type alone, so only one of each fits
                            // on the list.
                            i1.attribute == i2.attribute
                        } else TYPE_WEATHER == i1.type || TYPE_LIGHTNING == i1.type ||
                                TYPE_PRECIPITATION == i1.type
                    } else {
                        false
                    }
                } else {
                    false
                }
            }
        }
    }
}
