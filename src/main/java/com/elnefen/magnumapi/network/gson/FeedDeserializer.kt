/*
 * Turns a feed unit JSON object into the FeedUnit subclass named by its type field. It uses the
 * same two-read pattern as the content deserializer: a SIMPLE read into the base FeedUnit finds
 * the type, then a second read fills the subclass. Most subclasses are read with SIMPLE. Only
 * SectionUnit and MrecUnit go through CUSTOM, so only those two get the Content and FeedUnit
 * deserializers, post-processing and the Date adapter for their nested fields. Any ApiMappable
 * result then has map() called on it before it is returned.
 */
package com.elnefen.magnumapi.network.gson

import com.google.gson.JsonDeserializationContext
import com.google.gson.JsonDeserializer
import com.google.gson.JsonElement
import com.elnefen.android.hub.LOG_TAG
import com.elnefen.magnumapi.network.entities.feed.HurricaneThreatMeterUnitResponse
import com.elnefen.magnumapi.network.entities.feed.WeatherExtendedCarouselUnitResponse
import com.elnefen.magnumapi.network.entities.feed.WeatherHomeUnitResponse
import com.elnefen.magnumapi.network.entities.feed.WeatherHourlyCarouselUnitResponse
import com.elnefen.magnumapi.network.entities.feed.WeatherLeadUnitResponse
import com.elnefen.magnumapi.network.entities.feed.WeatherWeekendUnitResponse
import com.elnefen.magnumapi.network.model.ApiMappable
import com.elnefen.magnumapi.network.model.map
import com.elnefen.magnumapi.network.model.type.UnitType
import com.elnefen.magnumapi.network.model.unit.FeedUnit
import com.elnefen.magnumapi.network.model.unit.MrecUnit
import com.elnefen.magnumapi.network.model.unit.NewsTeamUnit
import com.elnefen.magnumapi.network.model.unit.OnAirPromoUnit
import com.elnefen.magnumapi.network.model.unit.SectionUnit
import com.elnefen.magnumapi.network.model.unit.SponsorAdUnit
import com.elnefen.magnumapi.network.model.unit.StoryUnit
import com.elnefen.magnumapi.network.model.unit.TabUnit
import com.elnefen.magnumapi.network.model.unit.TabboxUnit
import com.elnefen.magnumapi.network.model.unit.TopStoryUnit
import com.elnefen.magnumapi.network.model.unit.WeatherLocationUnit
import com.elnefen.magnumapi.network.model.unit.WeatherUnit
import java.lang.reflect.Type

class FeedDeserializer : JsonDeserializer<FeedUnit?> {

    override fun deserialize(json: JsonElement?, typeOfT: Type?, context: JsonDeserializationContext?): FeedUnit? {
        // This stays null on every path that picks no subclass: null input, a null first read or
        // an unrecognised type.
        var deserialized: FeedUnit? = null
        // SIMPLE has no FeedUnit deserializer, so this first read gives the plain base class and
        // does not recurse into this method.
        AppGson.SIMPLE.fromJson(json, FeedUnit::class.java)?.let { feedUnit ->
            if (json != null) {
                when (feedUnit.type) {
                    UnitType.story -> {
                        // Reads with SIMPLE use no Content deserializer and no post-processing
                        // factory for nested objects.
                        deserialized = AppGson.SIMPLE.fromJson(json, StoryUnit::class.java)
                    }
                    UnitType.tab -> {
                        deserialized = AppGson.SIMPLE.fromJson(json, TabUnit::class.java)
                    }
                    UnitType.top_story -> {
                        deserialized = AppGson.SIMPLE.fromJson(json, TopStoryUnit::class.java)
                    }
                    UnitType.tabbox -> {
                        deserialized = AppGson.SIMPLE.fromJson(json, TabboxUnit::class.java)
                    }
                    UnitType.section -> {
                        // CUSTOM is used here, so any nested Content is dispatched through
                        // ContentDeserializer and dates follow the CUSTOM pattern.
                        deserialized = AppGson.CUSTOM.fromJson(json, SectionUnit::class.java)
                    }
                    UnitType.on_air_promo -> {
                        deserialized = AppGson.SIMPLE.fromJson(json, OnAirPromoUnit::class.java)
                    }
                    UnitType.weather -> {
                        deserialized = AppGson.SIMPLE.fromJson(json, WeatherUnit::class.java)
                    }
                    UnitType.weather_location -> {
                        deserialized = AppGson.SIMPLE.fromJson(json, WeatherLocationUnit::class.java)
                    }
                    UnitType.news_team -> {
                        deserialized = AppGson.SIMPLE.fromJson(json, NewsTeamUnit::class.java)
                    }
                    UnitType.mrec -> {
                        // Like section, this is read with CUSTOM rather than SIMPLE.
                        deserialized = AppGson.CUSTOM.fromJson(json, MrecUnit::class.java)
                    }
                    UnitType.sponsor -> {
                        deserialized = AppGson.SIMPLE.fromJson(json, SponsorAdUnit::class.java)
                    }
                    UnitType.weather_lead -> {
                        // The weather and hurricane units are read into response classes from the
                        // entities package rather than model.unit. They are still held as
                        // FeedUnit.
                        deserialized = AppGson.SIMPLE.fromJson(json, WeatherLeadUnitResponse::class.java)
                    }
                    UnitType.weather_home -> {
                        deserialized = AppGson.SIMPLE.fromJson(json, WeatherHomeUnitResponse::class.java)
                    }
                    UnitType.weather_hourly_carousel -> {
                        deserialized = AppGson.SIMPLE.fromJson(json, WeatherHourlyCarouselUnitResponse::class.java)
                    }
                    UnitType.weather_weekend -> {
                        deserialized = AppGson.SIMPLE.fromJson(json, WeatherWeekendUnitResponse::class.java)
                    }
                    UnitType.weather_extended_carousel -> {
                        deserialized = AppGson.SIMPLE.fromJson(json, WeatherExtendedCarouselUnitResponse::class.java)
                    }
                    UnitType.hurricane_threat_meter -> {
                        deserialized = AppGson.SIMPLE.fromJson(json, HurricaneThreatMeterUnitResponse::class.java)
                    }
                    else -> {
                        "Unrecognized UnitType: ${feedUnit.type?.name}".run {
                            println("${this@FeedDeserializer.LOG_TAG} W: $this")
                        }
                    }
                }
            }
        }
        (deserialized as? ApiMappable)?.map()
        return deserialized
    }

}
