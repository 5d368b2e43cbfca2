@file:JvmName("Logger")

package com.torneren.android.app.utils.kotlinextensions

/**
 * The simple class name, so every class logs under its own tag; a companion logs under its outer
 * class's.
 */
val Any.LOG_TAG: String
    get() = javaClass.simpleName.takeUnless { it == "Companion" } ?: javaClass.enclosingClass?.simpleName.orEmpty()
