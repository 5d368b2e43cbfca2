/*
 * Assorted helpers: waiting on a condition, running code only while an activity is not finishing,
 * permission checks, display metrics and dp/sp conversion, typed Gson parsing, and list helpers.
 */
package com.torneren.android.app.utils.kotlinextensions

import android.content.Context
import android.content.pm.PackageManager
import androidx.core.content.ContextCompat

import com.google.gson.Gson
import com.google.gson.JsonElement
import com.elnefen.android.hub.waitUntilNotNull
import com.elnefen.magnumapi.network.model.unit.FeedUnit
import com.torneren.android.app.application.HTVActivity

import java.lang.ref.WeakReference

import timber.log.Timber

suspend fun waitUntilIsFalse(timeout: Long, producer: () -> Boolean): Boolean? =
        waitUntilNotNull(timeout ) {
            // Maps true to null so waitUntilNotNull keeps waiting, and false to a non-null result
            // that ends the wait.
            if (producer()) null else false
        }

@JvmOverloads
fun HTVActivity?.executeIfVisible(successAction: (HTVActivity) -> Unit, failAction: (() -> Unit)? = null) {
    // A null activity, or one that is finishing, goes to failAction, which may itself be null and
    // then nothing runs.
    if (this != null && !this.isFinishing) successAction(this)
    else failAction?.invoke()
}

@JvmOverloads
fun WeakReference<HTVActivity>.executeIfVisible(successAction: (HTVActivity) -> Unit, failAction: (() -> Unit)? = null) {
    this.get().executeIfVisible(successAction, failAction)
}

fun Context.isPermissionGranted(permission: String) =
    ContextCompat.checkSelfPermission(this, permission) == PackageManager.PERMISSION_GRANTED

/**
 * With no arguments, all over an empty list returns true.
 */
fun Context.arePermissionsGranted(vararg permissions: String) = permissions.filterNotNull().all {
    ContextCompat.checkSelfPermission(this, it) == PackageManager.PERMISSION_GRANTED
}

val Context.displayWidth get() = resources?.displayMetrics?.widthPixels

val Context.displayHeight get() = resources?.displayMetrics?.heightPixels

val Context.displayDensity get() = resources?.displayMetrics?.density

val Context.displayScaledDensity get() = resources?.displayMetrics?.scaledDensity

/**
 * For example, value 16 at density 2.75 gives 44.0, and toInt truncates toward zero. Null when
 * resources or metrics are null.
 */
fun Context.dp(value: Int) = resources?.displayMetrics?.density?.let { (value * it).toInt() }

fun Context.sp(value: Int) = resources?.displayMetrics?.scaledDensity?.let { (value * it).toInt() }

inline fun <reified T> Gson.fromJson(json: String) : T = fromJson(json, T::class.java)
inline fun <reified T> Gson.fromJson(json: JsonElement) : T = fromJson(json, T::class.java)

/**
 * firstOrNull already matches on type T, so the as? cast only yields null when no unit matched.
 */
inline fun <reified T: FeedUnit>  List<FeedUnit>.findUnitOfType(): T? = firstOrNull { it is T } as? T

/**
 * Order is ignored, and duplicates count only through size, so [a, a, b] and [a, b, b] also match.
 */
infix fun <T> Collection<T>.sameContentWith(collection: Collection<T>) = size == collection.size && containsAll(collection)

fun Any.logForTesting(msg: String) {
    Timber.tag(LOG_TAG)
    Timber.i(msg)
}
