package com.torneren.android.app.ads_analytics

/**
 * The Google Analytics custom dimensions the app sends, each with its index ([key]) in the
 * trackers' properties.
 */
enum class AnalyticsDimension(val key: Int) {
    Site(1),
    Category(2),
    Type(3),
    Coid(4),
    ContentCategory(5),
    CID(6),
    HitTimestamp(7),
    SourceSite(8),
    PublishDate(9),
    SecondLevelParent(10),
    Parent(11),
    Channel(12),
    AllCollections(13)
}
