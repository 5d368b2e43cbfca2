// Stand-in for the Parse.ly analytics SDK's video metadata, which no registry serves: it only holds
// what it is given.
package com.parsely.parselyandroid

import java.util.Calendar

data class ParselyVideoMetadata(
    val authors: ArrayList<String>?,
    val videoId: String,
    val section: String?,
    val tags: ArrayList<String>?,
    val thumbUrl: String?,
    val title: String?,
    val pubDate: Calendar?,
    val durationSeconds: Int
)
