/*
 * Stateless helpers for formatting the device name, checking emails, five-digit zip codes and JSON
 * syntax, checking permissions, and flattening feed sections into one list. Each method reads only
 * its arguments, Build fields or the permission state, so calls have no required order.
 */
package com.torneren.android.app.utils

import android.Manifest
import android.content.Context
import android.content.pm.PackageManager
import android.os.Build
import androidx.core.content.ContextCompat
import com.elnefen.magnumapi.network.model.type.SectionStyle
import com.elnefen.magnumapi.network.model.type.UnitType
import com.elnefen.magnumapi.network.model.unit.FeedUnit
import com.elnefen.magnumapi.network.model.unit.SectionUnit
import java.util.ArrayList
import java.util.Locale
import java.util.regex.Pattern
import kotlin.jvm.JvmStatic
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

object DataUtils {

    /**
     * Returns the consumer visible name of the device.
     */
    fun getDeviceName(): String {
        val manufacturer = Build.MANUFACTURER
        val model = Build.MODEL
        // A model that already starts with the manufacturer is used on its own, capitalized;
        // otherwise the capitalized manufacturer is prefixed, so manufacturer "abc" with model
        // "X1" gives "Abc X1".
        return if (model.startsWith(manufacturer)) {
            capitalize(model)
        } else if (manufacturer.uppercase(Locale.getDefault()) == "HTC") { // make sure "HTC" is fully capitalized
            "HTC $model"
        } else {
            capitalize(manufacturer) + " " + model
        }
    }

    /**
     * Upper-cases the first letter of every whitespace-separated word.
     */
    private fun capitalize(s: String): String {
        if (s.isEmpty()) {
            return s
        }
        var capitalizeNext = true
        var result = ""
        for (c in s.toCharArray()) {
            // Only letters are upper-cased. A leading digit or symbol leaves capitalizeNext set,
            // so "4g phone" becomes "4G Phone".
            if (capitalizeNext && Character.isLetter(c)) {
                result += Character.toUpperCase(c)
                capitalizeNext = false
            } else {
                if (Character.isWhitespace(c)) {
                    capitalizeNext = true
                }
                result += c
            }
        }
        return result
    }

    fun isEmailValid(email: String): Boolean {
        // The final domain part must be 2 to 4 letters, in any case, so an address ending in
        // ".museum" does not match.
        return Pattern.compile("^[\\w\\.-]+@([\\w\\-]+\\.)+[A-Z]{2,4}$", Pattern.CASE_INSENSITIVE)
                .matcher(email).matches()
    }

    @JvmStatic
    fun commaDelimited(items: Collection<Int>): String {
        return items.joinToString(separator = ",")
    }

    fun isZipValid(zip: String?): Boolean {
        return zip != null && isValidZip(zip)
    }

    @JvmStatic
    fun isValidZip(str: String?): Boolean {
        // Accepts "12345" and "12345-6789" and rejects spaces or other separators; the length
        // check turns away short strings before the regex runs.
        return str != null
                && str.length >= 5
                && str.matches("^\\d{5}(-\\d{4})?$".toRegex())
    }

    /**
     * Each non-empty section is added first, followed by its children in order. Empty or null
     * sections are dropped, and other units pass through unchanged. The style and suppressSpace
     * changes are made on the child objects themselves.
     */
    fun flattenSections(inFeedUnits: List<FeedUnit>): List<FeedUnit> {
        val outFeedUnits: MutableList<FeedUnit> = ArrayList()
        for (feedUnit in inFeedUnits) {
            if (feedUnit.type === UnitType.section) {
                val sectionUnit = feedUnit as SectionUnit
                val unitsList = sectionUnit.units
                if (!unitsList.isNullOrEmpty()) {
                    outFeedUnits.add(sectionUnit)
                    unitsList.forEachIndexed { index, feedUnit ->
                        if (sectionUnit.style != null) feedUnit.style = sectionUnit.style
                        // In a dark section every child except the last gets suppressSpace, so
                        // with three children indexes 0 and 1 are marked.
                        if (SectionStyle.dark == sectionUnit.style &&
                            (index + 1) < unitsList.size) {
                            feedUnit.suppressSpace = true
                        }
                        outFeedUnits.add(feedUnit)
                    }
                }
            } else {
                outFeedUnits.add(feedUnit)
            }
        }
        return outFeedUnits
    }

    @JvmStatic
    fun isJSONValid(test: String): Boolean {
        // A string is valid if it parses as a JSON object or as a JSON array; a bare value such as
        // "42" fails both parses and returns false.
        try {
            JSONObject(test)
        } catch (ex: JSONException) {
            try {
                JSONArray(test)
            } catch (ex1: JSONException) {
                return false
            }
        }
        return true
    }

    @JvmStatic
    fun hasPermission(context: Context, permission: String): Boolean {
        // True only when the permission is granted right now; a denied or unknown permission gives
        // false.
        return ContextCompat.checkSelfPermission(
            context,
            permission
        ) == PackageManager.PERMISSION_GRANTED
    }

    @JvmStatic
    fun hasLocationPermission(context: Context): Boolean {
        return hasPermission(context, Manifest.permission.ACCESS_FINE_LOCATION)
    }
}
