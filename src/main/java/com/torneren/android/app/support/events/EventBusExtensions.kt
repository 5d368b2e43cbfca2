package com.torneren.android.app.support.events

import com.torneren.android.app.utils.kotlinextensions.LOG_TAG
import org.greenrobot.eventbus.EventBus
import timber.log.Timber

/**
 * The app's components talk through the default [EventBus]. A subscriber registers once; a second
 * registration is ignored.
 */
fun Any.registerToEventBus() {
    if (!EventBus.getDefault().isRegistered(this)) {
        EventBus.getDefault().register(this)
    }
}

fun Any.unregisterFromEventBus() {
    EventBus.getDefault().unregister(this)
}

fun Any.postEvent(event: Any) {
    EventBus.getDefault().post(event)
}

fun Any.postStickyEvent(event: Any) {
    EventBus.getDefault().postSticky(event)
}

fun Any.logEventReceived(event: Any) {
    Timber.tag(LOG_TAG).d("Received %s", event.javaClass.simpleName)
}
