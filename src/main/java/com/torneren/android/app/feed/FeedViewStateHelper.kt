/*
 * Keeps the feed screen's state as a LiveData of ViewState plus three one-shot events, changing
 * each of them inside a coroutine launched on the supplied scope. Methods that change state copy
 * the current ViewState so that fields they don't name keep their values, while the alert,
 * location-error and zip-picker methods only post a value. Because LiveData.value must be set on
 * the main thread, the scope's dispatcher must run there.
 */
package com.torneren.android.app.feed

import androidx.lifecycle.MutableLiveData
import com.torneren.android.app.utils.SingleLiveEvent
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

/**
 * Helps determine what views should be shown in the feed.  Can be used to show a feed full of content, or shown
 * when an error occurs.
 */
class FeedViewStateHelper constructor(private val coroutineScope: CoroutineScope) : CoroutineScope by coroutineScope {

    val viewState: MutableLiveData<ViewState> = MutableLiveData<ViewState>().apply {
        // Seeded with a default so the non-null assertion in currentViewState holds; if value were
        // ever set to null, every later update would throw.
        value = ViewState()
    }

    val alertMessageId = SingleLiveEvent<Int>()

    val exceptionToSolve = SingleLiveEvent<Throwable>()

    val toggledZipPickerModal = SingleLiveEvent<Boolean>()

    private fun currentViewState(): ViewState = viewState.value!!

    /**
     * Sets only the four named flags; any other flag, such as the tutorial popup, keeps its value.
     */
    fun showLoadingFeed() = launch {
        viewState.value = currentViewState().copy(
            showLoadingFeed = true,
            showTimeoutError = false,
            showGenericError = false,
            showNothingSaved = false
        )
    }

    // The following states set the first six flags positionally; the tutorial popup flag and the dialog keep
    // their current values.
    fun showNormalFeedState() = launch {
        // Arguments bind by ViewState's constructor order, so reordering its fields silently
        // changes what each of these states shows.
        viewState.value = currentViewState().copy(true, false, false, false, false, false)
    }

    fun showGenericErrorUI() = launch {
        viewState.value = currentViewState().copy(false, false, false, true, false, false)
    }

    fun showTimeoutErrorUI() = launch {
        viewState.value = currentViewState().copy(false, false, true, false, false, false)
    }

    fun showSavedFeedTutorialPopup() = launch {
        viewState.value = currentViewState().copy(showSavedTutorialPopup = true)
    }

    fun hideSavedFeedTutorialPopup() = launch {
        viewState.value = currentViewState().copy(showSavedTutorialPopup = false)
    }

    fun showNothingSavedUI() = launch {
        viewState.value = currentViewState().copy(false, false, false, false, false, true)
    }

    fun showAlert(msgResId: Int) = launch {
        alertMessageId.value = msgResId
    }

    fun trySolvingIncorrectLocationSetting(error: Throwable) = launch {
        exceptionToSolve.value = error
    }

    fun showDialog(msgResId: Int) = launch {
        viewState.value = currentViewState().copy(dialogMessageId = msgResId)
    }

    fun hideDialog() = launch {
        // Null means no dialog.
        viewState.value = currentViewState().copy(dialogMessageId = null)
    }

    /**
     * Unlike the other methods, this one returns Unit rather than the launched Job.
     */
    fun toggleZipPickerOverlay(show: Boolean) {
        launch {
            toggledZipPickerModal.value = show
        }
    }
}
