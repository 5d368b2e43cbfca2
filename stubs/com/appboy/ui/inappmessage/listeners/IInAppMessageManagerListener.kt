// Stand-in for the Braze (formerly Appboy) SDK's in-app message listener, which no registry serves:
// the callbacks the app implements.
package com.appboy.ui.inappmessage.listeners

import android.view.View
import com.appboy.models.IInAppMessage
import com.appboy.models.MessageButton
import com.appboy.ui.inappmessage.InAppMessageCloser
import com.appboy.ui.inappmessage.InAppMessageOperation

interface IInAppMessageManagerListener {
    fun onInAppMessageReceived(iInAppMessage: IInAppMessage?): Boolean

    fun beforeInAppMessageDisplayed(iInAppMessage: IInAppMessage?): InAppMessageOperation

    fun beforeInAppMessageViewOpened(inAppMessageView: View?, inAppMessage: IInAppMessage?)

    fun afterInAppMessageViewOpened(inAppMessageView: View?, inAppMessage: IInAppMessage?)

    fun beforeInAppMessageViewClosed(inAppMessageView: View?, inAppMessage: IInAppMessage?)

    fun afterInAppMessageViewClosed(inAppMessage: IInAppMessage?)

    fun onInAppMessageClicked(iInAppMessage: IInAppMessage?, inAppMessageCloser: InAppMessageCloser?): Boolean

    fun onInAppMessageButtonClicked(
        inAppMessage: IInAppMessage?,
        messageButton: MessageButton,
        inAppMessageCloser: InAppMessageCloser
    ): Boolean

    fun onInAppMessageDismissed(iInAppMessage: IInAppMessage)
}
