package com.torneren.android.app

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Looper
import androidx.lifecycle.LifecycleRegistry
import androidx.lifecycle.ProcessLifecycleOwner
import androidx.lifecycle.ProcessLifecycleOwnerInitializer
import androidx.work.Configuration
import androidx.work.impl.WorkManagerImpl
import androidx.work.impl.utils.taskexecutor.WorkManagerTaskExecutor
import com.google.firebase.provider.FirebaseInitProvider
import com.torneren.android.app.application.AppConstants
import com.torneren.android.app.data.network.ApiInitializer
import com.torneren.android.app.support.events.ApiConfigEvent
import java.io.File
import java.time.Duration
import org.greenrobot.eventbus.EventBus
import org.junit.rules.ExternalResource
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import stubs.server.StandInServer

/**
 * One test's run of the app: activities built here are closed after the test, and the test's
 * Application is then taken out of what outlives it in this JVM, so nothing of one test reaches
 * the next.
 */
open class AppRule : ExternalResource() {
    private val activities = mutableListOf<ActivityController<*>>()

    /** Robolectric.buildActivity, for an activity that is closed after the test. */
    fun <T : Activity> buildActivity(type: Class<T>, intent: Intent? = null): ActivityController<T> =
        Robolectric.buildActivity(type, intent).also { activities.add(it) }

    override fun after() {
        // Closed activities cancel their work and leave the bus; once they are stopped, the process
        // lifecycle stops (after its delay) and with it the tickers that observe it.
        activities.asReversed().forEach { it.close() }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        endApplication()
    }
}

/**
 * Starts the stand-in server on [dataDir] and points the running app at it the way the settings
 * do: api mode "feature" with its URL, then the ApiConfigEvent that Api listens to. Without [https]
 * the server serves plain HTTP only and leaves port 443 free.
 */
open class StandInRule(
    val dataDir: File = File("../stubs/server/data"),
    private val https: Boolean = true
) : AppRule() {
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
        super.after()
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
 * Does the device's part that Robolectric leaves out: starts Firebase and the process lifecycle
 * through the manifest's start-up providers, and WorkManager as its start-up provider would (a new
 * instance for each test, in the app's process, which Robolectric leaves unnamed).
 */
fun startDeviceServices() {
    Robolectric.setupContentProvider(FirebaseInitProvider::class.java, "com.elnefen.android.wptz.firebaseinitprovider")
    Robolectric.setupContentProvider(ProcessLifecycleOwnerInitializer::class.java, "com.elnefen.android.wptz.lifecycle-process")
    val app = RuntimeEnvironment.getApplication()
    app.applicationInfo.processName = app.packageName
    val workConfig = Configuration.Builder().build()
    WorkManagerImpl.setDelegate(WorkManagerImpl(app, workConfig, WorkManagerTaskExecutor(workConfig.taskExecutor)))
}

/**
 * Takes the ended test's Application out of the statics that Robolectric keeps for the next test:
 * the EventBus subscriptions of its objects (Kotlin objects stay, they are the same in every test)
 * and the observers of the ProcessLifecycleOwner.
 */
private fun endApplication() {
    val bus = EventBus.getDefault()
    val subscribers = EventBus::class.java.getDeclaredField("typesBySubscriber").apply { isAccessible = true }.get(bus) as Map<*, *>
    subscribers.keys.toList().filterNot { runCatching { it!!.javaClass.getField("INSTANCE").get(null) === it }.getOrDefault(false) }
        .forEach { bus.unregister(it) }
    val process = ProcessLifecycleOwner.get()
    ProcessLifecycleOwner::class.java.getDeclaredField("mRegistry").apply { isAccessible = true }.set(process, LifecycleRegistry(process))
}

/** The text of every shown TextView below [view], in layout order. */
fun shownTexts(view: android.view.View): List<String> = when {
    !view.isShown -> emptyList()
    view is android.widget.TextView -> listOf(view.text.toString()).filter { it.isNotBlank() }
    view is android.view.ViewGroup -> (0 until view.childCount).flatMap { shownTexts(view.getChildAt(it)) }
    else -> emptyList()
}
