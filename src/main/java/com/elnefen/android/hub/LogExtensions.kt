/*
 * Prints log lines to standard output as "tag LEVEL: message", tagged by the caller's class; w and
 * e also print a given throwable's stack trace.
 */
package com.elnefen.android.hub

/**
 * Keeps the last dot-separated segment after dropping a trailing $Companion, so
 * com.x.Foo$Companion gives Foo, while nested classes keep their $, as Outer$Inner.
 */
val Any.LOG_TAG get() = javaClass.name.removeSuffix("\$Companion").split(".").lastOrNull() ?: ""

fun Any.v(msg: String) = v(LOG_TAG, msg)
fun Any.d(msg: String) = d(LOG_TAG, msg)
fun Any.i(msg: String) = i(LOG_TAG, msg)
fun Any.w(msg: String, throwable: Throwable? = null) = w(LOG_TAG, msg, throwable)
fun Any.e(msg: String, throwable: Throwable? = null) = e(LOG_TAG, msg, throwable)

fun v(tag: String?, msg: String) = println("$tag V: $msg")
fun d(tag: String?, msg: String) = println("$tag D: $msg")
fun i(tag: String, msg: String) = println("$tag I: $msg")
fun w(tag: String, msg: String, throwable: Throwable? = null) {
    println("$tag W: $msg")
    throwable?.printStackTrace()
}

fun w(tag: String, msg: String) = w(tag, msg, null)

fun e(tag: String, msg: String, throwable: Throwable? = null) {
    println("$tag E: $msg")
    throwable?.printStackTrace()
}

fun e(tag: String, msg: String) = e(tag, msg, null)
