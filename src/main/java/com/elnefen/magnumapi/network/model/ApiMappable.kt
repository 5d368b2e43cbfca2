package com.elnefen.magnumapi.network.model

import com.elnefen.magnumapi.network.WeatherDataGetter

interface ApiMappable {
    companion object {
        /**
         * Both must be assigned before first read, or access throws
         * UninitializedPropertyAccessException.
         */
        lateinit var activeZipProvider: () -> String

        lateinit var weatherDataGetter: WeatherDataGetter
    }

    fun postMap()
}
