/*
 * Advances a Carousel.Adapter forward every five seconds, wrapping at both ends. One runnable
 * keeps re-posting itself on a Handler: pause removes it, resume re-posts it with a full fresh
 * delay, and toggleAutoLoop sets the flag the runnable checks before sliding. The timer starts in
 * init, and Handler() binds to the creating thread's looper.
 */
package com.torneren.android.app.customview.appbar.carousel

import android.os.Handler

class CarouselRotatorImpl(private val adapter: Carousel.Adapter) : Carousel.RotationController {

    companion object {

        private const val ROTATION_INTERVAL_MS = 5000L
    }

    private var isEnabled = true
    private val rotationHandler = Handler()
    private val rotationRunnable = object : Runnable {

        // Removing pending posts first keeps only one scheduled copy. When the loop is disabled,
        // the runnable still re-posts itself but skips the slide.
        override fun run() {
            pause()
            if (isEnabled) {
                slide(Carousel.Direction.Forward)
            }
            rotationHandler.postDelayed(this, ROTATION_INTERVAL_MS)
        }
    }

    init {
        rotationHandler.postDelayed(rotationRunnable, ROTATION_INTERVAL_MS)
    }

    /**
     * Wraps around at both ends. With 3 items, Forward from index 2 gives 0, and Backward from 0
     * gives 2.
     */
    override fun slide(direction: Carousel.Direction) {
        synchronized(adapter) {
            val currentSlide = adapter.currentItem
            val maxIndex = adapter.itemCount - 1

            adapter.currentItem = when (direction) {
                Carousel.Direction.Forward -> if (currentSlide == maxIndex) 0 else currentSlide + 1
                Carousel.Direction.Backward -> if (currentSlide == 0) maxIndex else currentSlide - 1
            }
        }
    }

    override fun toggleAutoLoop(enable: Boolean) {
        isEnabled = enable
        if (enable) {
            resume()
        } else if (!enable) {
            pause()
        }
    }

    override fun pause() {
        rotationHandler.removeCallbacks(rotationRunnable)
    }

    override fun resume() {
        // Remove any pending posts of the runnable and start from scratch
        rotationHandler.removeCallbacks(rotationRunnable)
        rotationHandler.postDelayed(rotationRunnable, ROTATION_INTERVAL_MS)
    }
}
