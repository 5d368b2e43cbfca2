/*
 * Names the weather icons, each with an nt_ prefixed twin, and maps a raw icon string to one of
 * them.
 */
package com.elnefen.magnumapi.network.model.type

@Suppress("EnumEntryName")
enum class WeatherIconType {
    chanceflurries,
    chancerain,
    chancesleet,
    chancesnow,
    chancetstorms,
    clear,
    cloudy,
    fog,
    flurries,
    hazy,
    mostlycloudy,
    mostlysunny,
    partlycloudy,
    partlysunny,
    rain,
    sleet,
    snow,
    sunny,
    tstorms,
    nt_chanceflurries,
    nt_chancerain,
    nt_chancesleet,
    nt_chancesnow,
    nt_chancetstorms,
    nt_clear,
    nt_cloudy,
    nt_flurries,
    nt_fog,
    nt_hazy,
    nt_mostlycloudy,
    nt_mostlysunny,
    nt_partlycloudy,
    nt_partlysunny,
    nt_rain,
    nt_sleet,
    nt_snow,
    nt_sunny,
    nt_tstorms,
    wind,
    nt_wind,
    unknown,
    nt_unknown,
    ;

    companion object {
        @JvmStatic
        fun getIconType(icon: String?): WeatherIconType {
            var type: WeatherIconType? = null
            try {
                // valueOf matches the exact, case-sensitive entry name; null becomes the empty
                // string, which names no entry, so it also falls into the catch.
                type = valueOf(icon ?: "")
            } catch (e: Exception) {
                // Failures are only printed to standard output, never rethrown.
                println("WeatherIconType W: error getting icon $icon: ${e.message}")
            }
            // Any unmatched input, for example "Sunny" or null, yields unknown, never nt_unknown.
            return type ?: WeatherIconType.unknown
        }
    }
}
