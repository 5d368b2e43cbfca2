/*
 * Builds a new AppbarViewModel whatever class is asked for; the cast is unchecked.
 */
package com.torneren.android.app.customview.appbar

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider

class AppbarViewModelFactory : ViewModelProvider.Factory {

    @Suppress("UNCHECKED_CAST")
    override fun <T : ViewModel> create(modelClass: Class<T>): T = AppbarViewModel() as T
}
