/*
 * Lists the kinds of feed unit that a FeedUnit's type field can hold; some subclasses fix their
 * own entry.
 */
package com.elnefen.magnumapi.network.model.type

enum class UnitType {
    mrec,
    sponsor,
    gallery_tabbox,
    inline_story,
    on_air_promo,
    news_alerts,
    section,
    story,
    story_list,
    tab,
    tabbox,
    top_story,
    weather,
    news_team,
    weather_location,
    weather_lead,
    weather_hourly_carousel,
    weather_extended_carousel,
    weather_weekend,
    weather_home,
    hurricane_threat_meter,
}
