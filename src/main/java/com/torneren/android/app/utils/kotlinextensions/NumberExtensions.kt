/*
 * Int extensions that bound a possibly null value to a range and fill weather text resources with
 * a number.
 */
package com.torneren.android.app.utils.kotlinextensions

import android.content.Context

import com.torneren.android.app.R

/**
 * Null gives min; otherwise 150.clamp(0, 100) takes min(150, 100) = 100, then max(0, 100) = 100.
 */
fun Int?.clamp(min : Int, max : Int) =
        if (this == null) {
            min
        } else {
            Math.max(min, Math.min(this, max))
        }

fun Int.getFormattedTempInF(context: Context) =
        String.format(context.resources.getString(R.string.weather_temp_f), this.toString())

fun Int.getFormattedTempDegrees(context : Context) : String =
        String.format(context.resources.getString(R.string.weather_temp), this)

fun Int.getFormattedChancePrecip(context : Context) : String =
        String.format(context.resources.getString(R.string.weather_chance_precip), this.clamp(0, 100))
