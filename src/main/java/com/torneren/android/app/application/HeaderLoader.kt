/*
 * Singleton that fetches header alert data from the API and publishes it as a sticky event when it
 * changes. A lifecycle-aware ticker, bound to the whole process, calls updateFromServer on each
 * tick, and an ApiConfigEvent or triggerUpdate starts that ticker. initialize must run first so
 * that the ticker is attached and the event bus subscription exists. Each new header also resets
 * the tick interval from its alert bar reload value.
 */
package com.torneren.android.app.application

import androidx.lifecycle.ProcessLifecycleOwner
import com.elnefen.magnumapi.network.Success
import com.elnefen.magnumapi.network.model.data.HeaderAlertsData
import com.torneren.android.app.data.network.Api
import com.torneren.android.app.support.events.ApiConfigEvent
import com.torneren.android.app.support.events.HeaderDataUpdatedEvent
import com.torneren.android.app.support.events.postStickyEvent
import com.torneren.android.app.support.events.registerToEventBus
import com.torneren.android.app.utils.LifecycleAwareTicker
import com.torneren.android.app.utils.kotlinextensions.LOG_TAG
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import org.greenrobot.eventbus.Subscribe
import timber.log.Timber

class HeaderLoader private constructor () : IHeaderLoader {



	private var cachedData: HeaderAlertsData? = null

	/**
	 * Starts at 60 000 ms until a header supplies its own reload value.
	 */
	private val ticker: LifecycleAwareTicker by lazy {
		LifecycleAwareTicker(60_000L, onTick = {
			updateFromServer(it)
		})
	}

	companion object {
		@JvmStatic
		val instance = HeaderLoader()

		private const val DEFAULT_REFRESH_TIME = 60
	}

	fun initialize() {
		// The ticker observes the lifecycle events of the ProcessLifecycleOwner which
		// are the lifecycle events of the whole application
		ProcessLifecycleOwner.get().lifecycle.addObserver(ticker)

		registerToEventBus()
	}

	@Suppress("unused")
	@Subscribe
	fun onApiConfigEvent(event: ApiConfigEvent) {
		// this will cause us to update
		triggerUpdate()
	}

	override fun triggerUpdate() {
		ticker.start()
	}

	internal fun updateFromServer(tickNumber: Int) {
		GlobalScope.launch {

			Timber.tag(this@HeaderLoader.LOG_TAG)
			Timber.i("Getting new Header")

			when (val result = Api.getInstance().getHeader()) {
				is Success -> {
					val hash = result.data.hashCode()
					// Only a first result, or one whose hash code differs from the cached data's,
					// is published; results other than Success are ignored.
					if (cachedData == null || hash != cachedData.hashCode()) {
						onNewHeader(result.data)
					}
				}
				else -> {}
			}
		}
	}

	private fun onNewHeader(newHeaderData: HeaderAlertsData) {

		Timber.tag(LOG_TAG)
		Timber.i("Got new header")

		cachedData = newHeaderData

		// Send sticky event
		postStickyEvent(HeaderDataUpdatedEvent(newHeaderData))

		// Reload interval of the alert bar in seconds, falling back to the default
		val displayConfig = cachedData?.alertbar
		// reload is in seconds: for example, 30 gives a 30 000 ms delay, while null, 0 or a
		// negative value falls back to 60 s.
		val refreshTime = if (displayConfig?.reload != null && displayConfig.reload!! > 0) {
			displayConfig.reload!!
		} else {
			DEFAULT_REFRESH_TIME
		}

		ticker.delayMs = refreshTime * 1000L
	}
}
