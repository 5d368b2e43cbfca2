package com.elnefen.android.hub

/**
 * A null list becomes empty and null entries are dropped.
 */
fun <T> List<T?>?.makeSafe(): List<T> = this?.filterNotNull() ?: emptyList()
