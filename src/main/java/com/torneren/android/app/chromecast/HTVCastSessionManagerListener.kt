/*
 * Implements every SessionManagerListener callback with a debug log line under LOG_TAG and no
 * other effect, so a subclass overrides only the events it needs and inherits the logging for the
 * rest. The error and reason values are cast framework status codes, logged as raw integers
 * without decoding.
 */
package com.torneren.android.app.chromecast

import com.google.android.gms.cast.framework.Session
import com.google.android.gms.cast.framework.SessionManagerListener
import com.torneren.android.app.utils.kotlinextensions.LOG_TAG
import timber.log.Timber

/**
 * Cast session listener that only logs; subclasses override the callbacks they act on.
 */
open class HTVCastSessionManagerListener : SessionManagerListener<Session> {

    override fun onSessionStarting(session: Session) {
        Timber.tag(LOG_TAG).d("onSessionStarting")
    }

    override fun onSessionStarted(session: Session, sessionId: String) {
        Timber.tag(LOG_TAG).d("onSessionStarted: $sessionId")
    }

    override fun onSessionStartFailed(session: Session, error: Int) {
        Timber.tag(LOG_TAG).d("onSessionStartFailed: $error")
    }

    override fun onSessionEnding(session: Session) {
        Timber.tag(LOG_TAG).d("onSessionEnding")
    }

    override fun onSessionEnded(session: Session, error: Int) {
        Timber.tag(LOG_TAG).d("onSessionEnded: $error")
    }

    override fun onSessionResuming(session: Session, sessionId: String) {
        Timber.tag(LOG_TAG).d("onSessionResuming: $sessionId")
    }

    /**
     * wasSuspended tells whether the session had been suspended before it resumed.
     */
    override fun onSessionResumed(session: Session, wasSuspended: Boolean) {
        Timber.tag(LOG_TAG).d("onSessionResumed: $wasSuspended")
    }

    override fun onSessionResumeFailed(session: Session, error: Int) {
        Timber.tag(LOG_TAG).d("onSessionResumeFailed: $error")
    }

    override fun onSessionSuspended(session: Session, reason: Int) {
        Timber.tag(LOG_TAG).d("onSessionSuspended: $reason")
    }
}
