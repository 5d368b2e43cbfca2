package com.torneren.android.app.data.local

/**
 * The coids of the stories the user saved for later.
 */
interface ISavedContentManager {
    val savedCoids: List<Int>
    fun save(coid: Int)
    fun removeAll(coids: List<Int>)
}
