package com.torneren.android.app

import android.content.Context
import android.os.Looper
import androidx.work.Configuration
import androidx.work.impl.WorkManagerImpl
import androidx.work.impl.utils.taskexecutor.WorkManagerTaskExecutor
import com.google.firebase.provider.FirebaseInitProvider
import com.torneren.android.app.application.AppConstants
import com.torneren.android.app.data.network.ApiInitializer
import com.torneren.android.app.support.events.ApiConfigEvent
import java.io.File
import org.greenrobot.eventbus.EventBus
import org.junit.rules.ExternalResource
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import stubs.server.StandInServer

/**
 * Starts the stand-in server on [dataDir] and points the running app at it the way the settings
 * do: api mode "feature" with its URL, then the ApiConfigEvent that Api listens to. Without [https]
 * the server serves plain HTTP only and leaves port 443 free.
 */
open class StandInRule(
    val dataDir: File = File("../stubs/server/data"),
    private val https: Boolean = true
) : ExternalResource() {
    lateinit var server: StandInServer

    override fun before() {
        startDeviceServices()
        server = if (https) StandInServer.start(dataDir) else StandInServer.start(dataDir, keyStore = null)
        RuntimeEnvironment.getApplication().getSharedPreferences(AppConstants.PREFS_APP_NAME, Context.MODE_PRIVATE).edit()
            .putString(AppConstants.PREF_API_MODE, AppConstants.PREF_API_MODE_FEATURE)
            .putString(AppConstants.API_MODE_FEATURE_DOMAIN, server.url)
            .commit()
        postApiConfig()
    }

    override fun after() {
        server.stop()
    }

    fun postApiConfig() {
        val (protocol, domain, station) = ApiInitializer.getCurrentApiParams(RuntimeEnvironment.getApplication())
        EventBus.getDefault().post(ApiConfigEvent(protocol, domain, station))
    }

    /** Runs the main looper until [done] holds, for at most [timeoutMs]. */
    fun waitUntil(timeoutMs: Long = 10_000, done: () -> Boolean): Boolean {
        val end = System.currentTimeMillis() + timeoutMs
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle()
            if (done()) return true
            Thread.sleep(50)
        }
        return false
    }
}

/**
 * Does the device's part that Robolectric leaves out: starts Firebase through the manifest's
 * start-up provider, and WorkManager as its start-up provider would (a new instance for each test,
 * in the app's process, which Robolectric leaves unnamed).
 */
fun startDeviceServices() {
    Robolectric.setupContentProvider(FirebaseInitProvider::class.java, "com.torneren.android.app.firebaseinitprovider")
    val app = RuntimeEnvironment.getApplication()
    app.applicationInfo.processName = app.packageName
    val workConfig = Configuration.Builder().build()
    WorkManagerImpl.setDelegate(WorkManagerImpl(app, workConfig, WorkManagerTaskExecutor(workConfig.taskExecutor)))
}

/** The text of every shown TextView below [view], in layout order. */
fun shownTexts(view: android.view.View): List<String> = when {
    !view.isShown -> emptyList()
    view is android.widget.TextView -> listOf(view.text.toString()).filter { it.isNotBlank() }
    view is android.view.ViewGroup -> (0 until view.childCount).flatMap { shownTexts(view.getChildAt(it)) }
    else -> emptyList()
}
