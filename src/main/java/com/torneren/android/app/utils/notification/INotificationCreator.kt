package com.torneren.android.app.utils.notification

interface INotificationCreator {
    /**
     * Posts the notification unless the push settings or quiet hours forbid it.
     */
    fun showNotificationIfSettingsAllow(notificationRequest: NotificationCreationRequest)
}
