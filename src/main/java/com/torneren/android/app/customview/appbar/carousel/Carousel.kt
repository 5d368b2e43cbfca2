/*
 * Contracts for a carousel: Adapter exposes the item count and a settable current index, and
 * RotationController moves between items and controls automatic advancing.
 */
package com.torneren.android.app.customview.appbar.carousel

interface Carousel {

    interface Adapter {

        val itemCount: Int
        var currentItem: Int
    }

    interface RotationController {

        fun slide(direction: Direction)
        fun pause()
        fun resume()
        fun toggleAutoLoop(enable: Boolean)
    }

    sealed class Direction {
        object Forward : Direction()
        object Backward : Direction()
    }
}
