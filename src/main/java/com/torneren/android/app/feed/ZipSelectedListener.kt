package com.torneren.android.app.feed

import com.torneren.android.app.utils.ZipQueries

interface ZipSelectedListener {
    /**
     * Receives the zip the user picked in the zip picker.
     */
    fun onZipSelected(zipQuery: ZipQueries.ZipQuery)
}
