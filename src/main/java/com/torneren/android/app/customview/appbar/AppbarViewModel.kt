package com.torneren.android.app.customview.appbar

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.torneren.android.app.customview.appbar.carousel.Carousel
import com.torneren.android.app.utils.SingleLiveEvent

/**
 * Shared by the app bar tray and the alert carousel pages of one activity: whether the carousel
 * rotates on its own, and one-off requests to slide it.
 */
class AppbarViewModel : ViewModel() {

    private val rotating = MutableLiveData<Boolean>(true)
    val alertCarouselRotating: LiveData<Boolean> = rotating

    private val slideEvent = SingleLiveEvent<Carousel.Direction>()
    val alertCarouselSlideEvent: LiveData<Carousel.Direction> = slideEvent

    fun toggleCarouselRotation(isRotating: Boolean) {
        rotating.value = isRotating
    }

    fun slideAlertsCarousel(direction: Carousel.Direction) {
        slideEvent.value = direction
    }
}
