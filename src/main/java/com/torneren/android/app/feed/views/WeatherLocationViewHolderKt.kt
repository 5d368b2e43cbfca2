@file:JvmName("WeatherLocationViewHolderKt")

package com.torneren.android.app.feed.views

import com.elnefen.magnumapi.network.model.unit.WeatherLocationUnit
import com.torneren.android.app.utils.ZipQueries

/**
 * An extension of the [WeatherLocationUnit] class that will resolve the 'name' that the view will display
 */
val WeatherLocationUnit.name: String
    get() = (ZipQueries.instance[zip] ?: ZipQueries.ZipQuery(zip, city)).name
