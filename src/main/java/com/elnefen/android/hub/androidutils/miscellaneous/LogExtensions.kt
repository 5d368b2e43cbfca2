/*
 * Wraps Timber so that each logging call sets a tag first and then writes the message at one of
 * five levels. The Any overloads use the receiver's LOG_TAG, which keeps only the last dotted
 * segment of the class name, so "a.b.Foo$Companion" becomes "Foo".
 */
package com.elnefen.android.hub.androidutils.miscellaneous

import timber.log.Timber

/**
 * Inside a companion object, the tag is still the outer class name.
 */
inline fun Any.e(msg:String, throwable: Throwable? = null) {
    e(LOG_TAG, msg, throwable)
}

inline fun Any.w(msg:String, throwable: Throwable? = null) {
    w(LOG_TAG, msg, throwable)
}

inline fun Any.i(msg:String) {
    i(LOG_TAG, msg)
}

inline fun Any.d(msg:String) {
    d(LOG_TAG, msg)
}

inline fun Any.v(msg:String) {
    v(LOG_TAG, msg)
}

@JvmOverloads
inline fun e(tag: String, msg:String, throwable:Throwable? = null) { //  e -> error
    // Timber applies this tag only to the next log call, so it must come right before Timber.e.
    Timber.tag(tag)
    Timber.e(throwable, msg)
}

@JvmOverloads
inline fun w(tag: String, msg:String, throwable:Throwable? = null) { // w -> warning
    Timber.tag(tag)
    Timber.w(throwable, msg)
}

inline fun i(tag: String, msg:String) { // i -> info
    Timber.tag(tag)
    Timber.i(msg)
}

inline fun d(tag: String?, msg:String) { // d -> debug
    Timber.tag(tag)
    Timber.d(msg)
}

inline fun v(tag: String?, msg:String) { // v -> verbose
    Timber.tag(tag)
    Timber.v(msg)
}

// simple class name, without a trailing "$Companion"
val Any.LOG_TAG:String
    get() = this::class.java.name.removeSuffix("\$Companion").split(".").lastOrNull() ?: ""
