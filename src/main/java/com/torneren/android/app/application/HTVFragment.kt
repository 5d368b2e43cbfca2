/*
 * Base fragment that is its own coroutine scope: coroutines launched from it run on
 * Dispatchers.Default under a supervisor job and are cancelled when the fragment is destroyed.
 */
package com.torneren.android.app.application

import androidx.fragment.app.Fragment
import com.torneren.android.app.utils.kotlinextensions.LOG_TAG
import kotlinx.coroutines.CoroutineName
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancelChildren
import kotlin.coroutines.CoroutineContext

open class HTVFragment : Fragment(), CoroutineScope {

	override val coroutineContext: CoroutineContext by lazy {
		Dispatchers.Default +
		SupervisorJob() +
		CoroutineName(LOG_TAG)
	}

	protected val app: Application
		get() = Application.INSTANCE

	override fun onDestroy() {
		// Cancels only the children, leaving the scope's job itself active.
		coroutineContext.cancelChildren()
		super.onDestroy()
	}
}
