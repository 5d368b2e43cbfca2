/*
 * Routes a push data map by its numeric "typ" field: 3 goes to the lightning handler and 8 to the
 * start/stop precipitation handler. An empty map, a missing or non-numeric typ, or any other
 * number returns false. Otherwise it returns the chosen handler's result.
 */
package com.torneren.android.app.push.twc

import com.torneren.android.app.utils.kotlinextensions.LOG_TAG
import timber.log.Timber

class TWCPushHandler(
    private val lightningPushHandler: LightningPushHandler,
    private val startStopPrecipitationPushHandler: StartStopPrecipitationPushHandler
) {

	fun handle(data: Map<String, String>) : Boolean {
		if (data.isEmpty()) {
			return false
		}

		Timber.tag(LOG_TAG)
		Timber.d("TWC message data payload: $data")

		val typeStr = data["typ"]
		// A missing typ or a value such as "abc" becomes null, which falls through to the else
		// branch.
		val type = typeStr?.toIntOrNull()

		if (type != null && type == 3) {
			return lightningPushHandler.process(data)
		} else if (type != null && type == 8) {
			return startStopPrecipitationPushHandler.process(data)
		} else {
			Timber.tag(LOG_TAG)
			Timber.w("Could not process TWC type $typeStr")
		}

		return false
	}

}
