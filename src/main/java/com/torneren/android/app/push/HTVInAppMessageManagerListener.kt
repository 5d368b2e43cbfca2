/*
 * Listens to Braze in-app message events. Every message is shown at once, and most callbacks only
 * log. The button click is the one real handler: a button whose URI is a deeplink is routed
 * through NotificationRouterActivity while the app is in the foreground.
 */
package com.torneren.android.app.push

import android.content.Intent
import android.view.View
import com.appboy.enums.inappmessage.ClickAction
import com.appboy.models.IInAppMessage
import com.appboy.models.MessageButton
import com.appboy.ui.inappmessage.InAppMessageCloser
import com.appboy.ui.inappmessage.InAppMessageOperation
import com.appboy.ui.inappmessage.listeners.IInAppMessageManagerListener
import com.torneren.android.app.activity.NotificationRouterActivity
import com.torneren.android.app.application.Application
import com.torneren.android.app.utils.Foreground
import com.torneren.android.app.utils.kotlinextensions.LOG_TAG
import timber.log.Timber

class HTVInAppMessageManagerListener : IInAppMessageManagerListener {

    override fun beforeInAppMessageDisplayed(iInAppMessage: IInAppMessage?): InAppMessageOperation {
        Timber.tag(LOG_TAG).i("beforeInAppMessageDisplayed")
        // DISPLAY_NOW is returned for every message, so none is delayed or discarded here.
        return InAppMessageOperation.DISPLAY_NOW
    }

    override fun onInAppMessageButtonClicked(
        inAppMessage: IInAppMessage?,
        messageButton: MessageButton,
        inAppMessageCloser: InAppMessageCloser
    ): Boolean  {
        Timber.tag(LOG_TAG).i("onInAppMessageButtonClicked")
        var buttonHandled = false
        val clickUri = messageButton.uri
        // Both the URI click action and a deeplink match are needed. Any other button returns
        // false and leaves the click to the SDK. So does any click while the app is in the
        // background or has no active activity.
        if (messageButton.clickAction === ClickAction.URI && Application.INSTANCE.deeplinkSolver.isDeeplink(clickUri)) {
            val activeActivity = Foreground.activeActivity
            if (Foreground.isForeground && activeActivity != null) {
                // Handle click here once and let Braze know that we handled it.
                val intent = Intent(activeActivity, NotificationRouterActivity::class.java)
                intent.data = clickUri
                activeActivity.startActivity(intent)
                // The message is closed without animation once the router activity has been
                // started.
                inAppMessageCloser.close(false)
                buttonHandled = true
            }
        }
        return buttonHandled
    }

    override fun onInAppMessageReceived(iInAppMessage: IInAppMessage?): Boolean  {
        Timber.tag(LOG_TAG).i("onInAppMessageReceived")
        return false
    }

    override fun beforeInAppMessageViewOpened(inAppMessageView: View?, inAppMessage: IInAppMessage?) {
        Timber.tag(LOG_TAG).i("beforeInAppMessageViewOpened")
    }

    override fun afterInAppMessageViewOpened(inAppMessageView: View?, inAppMessage: IInAppMessage?) {
        Timber.tag(LOG_TAG).i("afterInAppMessageViewOpened")
    }

    override fun beforeInAppMessageViewClosed(inAppMessageView: View?, inAppMessage: IInAppMessage?) {
        Timber.tag(LOG_TAG).i("beforeInAppMessageViewClosed")
    }

    override fun afterInAppMessageViewClosed(inAppMessage: IInAppMessage?) {
        Timber.tag(LOG_TAG).i("afterInAppMessageViewClosed")
    }

    override fun onInAppMessageClicked(iInAppMessage: IInAppMessage?, inAppMessageCloser: InAppMessageCloser?): Boolean {
        Timber.tag(LOG_TAG).i("onInAppMessageClicked")
        // Returning false leaves the message body click to the SDK's own click action.
        return false
    }

    override fun onInAppMessageDismissed(iInAppMessage: IInAppMessage) {
        Timber.tag(LOG_TAG).i("onInAppMessageDismissed")
    }

}
