/*
 * Builds the hourly carousel by mapping each hour through WeatherHourlyCarouselItemMapper and
 * keeping only the hours that map without error.
 */
package com.elnefen.magnumapi.network.mappers.feed

import com.elnefen.android.hub.makeSafe
import com.elnefen.magnumapi.network.entities.feed.WeatherHourlyCarouselUnitResponse
import com.elnefen.magnumapi.network.exception.ApiException
import com.elnefen.magnumapi.network.mappers.BaseMapper
import com.elnefen.magnumapi.network.model.unit.WeatherHourlyCarouselItem
import com.elnefen.magnumapi.network.model.unit.WeatherHourlyCarouselUnit

class WeatherHourlyCarouselUnitMapper : BaseMapper<WeatherHourlyCarouselUnitResponse, WeatherHourlyCarouselUnit> {

  @Throws(ApiException::class)
  override fun map(source: WeatherHourlyCarouselUnitResponse): WeatherHourlyCarouselUnit {
    val hourlyForecastMapper = WeatherHourlyCarouselItemMapper()
    // An ApiException from one hour leaves mappedHour null, and mapNotNull drops it. A bad hour
    // therefore removes only itself, and the remaining hours keep their original order.
    val hours = source.hours.makeSafe().mapNotNull { hour ->
      var mappedHour: WeatherHourlyCarouselItem? = null
      try {
        mappedHour = hourlyForecastMapper.map(hour)
      } catch (e: ApiException) {
      }

      mappedHour
    }

    return WeatherHourlyCarouselUnit(
        hours = hours
    )
  }
}
