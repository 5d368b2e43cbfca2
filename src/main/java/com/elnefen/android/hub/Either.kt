/*
 * Holds one of two values, a Left with a or a Right with b; callers branch with either or take one
 * side as nullable through leftOrNull and rightOrNull.
 */
package com.elnefen.android.hub

sealed class Either<out L, out R> {

    fun isRight() = this is Right
    fun isLeft() = this is Left

    fun either(fnL: (L) -> Unit, fnR: (R) -> Unit) = when (this) {
        is Left -> fnL(this.a)
        is Right -> fnR(this.b)
    }

    data class Left<out L>(val a: L) : Either<L, Nothing>()
    data class Right<out R>(val b: R) : Either<Nothing, R>()

    /**
     * Returns null for a Right, and also for a Left whose a is itself null.
     */
    fun leftOrNull(): L? = when (this) {
        is Left -> this.a
        is Right -> null
    }

    fun rightOrNull(): R? = when (this) {
        is Left -> null
        is Right -> this.b
    }

    companion object {
        @JvmStatic
        fun <L> left(a: L): Left<L> = Left(a)

        @JvmStatic
        fun <R> right(b: R): Right<R> = Right(b)
    }
}

val <R> Either.Right<R>.value: R
    get() = b

val <L> Either.Left<L>.error: L
    get() = a
