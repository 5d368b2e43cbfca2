package com.elnefen.magnumapi.network.model.config

import com.elnefen.android.hub.makeSafe

/**
 * Convert the list of mRec size which configured on config to list of Pair<Int, Int>.
 * Sizes that can't be converted are skipped.
 *
 * @receiver The size string list from backend config.
 * @return List of Pair<Int, Int>
 */
fun List<String>?.convertToMrecSizes(): List<Pair<Int, Int>> {
    val retMRecList = ArrayList<Pair<Int, Int>>()
    for (item in makeSafe<String>(this)){
        item.convertToMrecSize()?.let { retMRecList.add(it) }
    }
    return retMRecList
}

/**
 * Convert the config string to Pair<Int, Int>
 *
 * @receiver The size string from backend config. e.g. 300x250
 * @return Pair<Int, Int> value.
 */
fun String.convertToMrecSize(): Pair<Int, Int>? {
    // Pieces that are not integers are dropped before the count. For example, "300x250" gives
    // [300, 250], "300xabcx250" still gives a pair, "300x" gives null, and an uppercase "X" does
    // not split.
    val mrecArray = this.split("x")
        .mapNotNull { it.toIntOrNull() }
    return if(mrecArray.size == 2) {
        mrecArray[0] to mrecArray[1]
    } else null
}
