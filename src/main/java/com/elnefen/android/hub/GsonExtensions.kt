/*
 * Reified fromJson overloads take the Class from T; toJson uses a new default Gson unless one is
 * given.
 */
package com.elnefen.android.hub

import com.google.gson.Gson
import com.google.gson.JsonElement

inline fun <reified T> Gson.fromJson(json: String): T = this.fromJson(json, T::class.java)

inline fun <reified T> Gson.fromJson(json: JsonElement): T = this.fromJson(json, T::class.java)

fun Any.toJson(gson: Gson = Gson()): String = gson.toJson(this)
