/*
 * Builds a FeedViewModel for one feed type, giving it a FeedLoaderImpl for that type and marking
 * it as the saved feed when the type is "saved".
 */
package com.torneren.android.app.feed

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import com.torneren.android.app.application.Application
import com.torneren.android.app.application.HeaderLoader
import com.torneren.android.app.data.local.SavedContentManager
import com.torneren.android.app.utils.AndroidDispatchers
import com.torneren.android.app.utils.location.AddressResolverImpl

/**
 * A null feedType is passed through, and the loader then fails every load with an ApiException.
 */
class FeedViewModelFactory(
        private val feedType: String?): ViewModelProvider.Factory {
    override fun <T : ViewModel> create(modelClass: Class<T>): T {
        val app = Application.INSTANCE
        // The same dispatcher provider goes to both the view model and its loader.
        val dispatcherProvider = AndroidDispatchers
        return FeedViewModel(
            dispatchers = dispatcherProvider,
            addressResolver = AddressResolverImpl(app.context),
            feedLoader = FeedLoaderImpl(
                feedType,
                app.weatherDataGetter,
                dispatcherProvider
            ),
            isSavedFeed = feedType == "saved",
            savedContentManager = SavedContentManager,
            headerLoader = HeaderLoader.instance
        ) as T
    }
}
