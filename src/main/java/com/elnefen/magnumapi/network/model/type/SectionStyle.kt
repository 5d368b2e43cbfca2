/*
 * The styles a feed section can take: dark or weather.
 */
package com.elnefen.magnumapi.network.model.type

enum class SectionStyle {
    dark,
    weather
}
