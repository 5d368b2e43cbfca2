/*
 * Base ViewModel that is its own coroutine scope on the provider's bg dispatcher and lets
 * subclasses consume channels through subscribeTo. Each subscribed channel is remembered, so that
 * onCleared can stop both the reading coroutines and the channels themselves.
 */
package com.torneren.android.app.application

import androidx.lifecycle.ViewModel
import com.torneren.android.app.utils.CoroutineDispatcherProvider
import com.torneren.android.app.utils.kotlinextensions.LOG_TAG
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.CoroutineName
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancelChildren
import kotlinx.coroutines.channels.ReceiveChannel
import kotlinx.coroutines.launch
import kotlin.coroutines.CoroutineContext

open class HTVViewModel constructor (protected val dispatchers: CoroutineDispatcherProvider) : ViewModel(), CoroutineScope {

	protected val app: Application
		get() = Application.INSTANCE

	private val channelSubscriptions = mutableListOf<ReceiveChannel<*>>()

	override val coroutineContext: CoroutineContext by lazy {
		dispatchers.bg +
		SupervisorJob() +
		CoroutineName(LOG_TAG)
	}

	/**
	 * Subscription to a channel will be handled on the passed in dispatcher (defaults to
	 * background)
	 */
	protected fun <T> subscribeTo(channel: ReceiveChannel<T>, dispatcher: CoroutineDispatcher = dispatchers.bg, block: suspend (T) -> Unit) {
		// Recorded so that onCleared can cancel the channel even if its reading coroutine has
		// already ended.
		channelSubscriptions.add(channel)
		launch(dispatcher) {
			// The loop runs until the channel is closed or the coroutine is cancelled; because the
			// scope uses a SupervisorJob, a failing block ends only this subscription.
			for (item in channel) {
				block.invoke(item)
			}
		}
	}

	override fun onCleared() {
		coroutineContext.cancelChildren()
		// Channels already closed for receive are skipped, and all the others are cancelled.
		channelSubscriptions.filter{!it.isClosedForReceive}.forEach{it.cancel()}
		super.onCleared()
	}
}
