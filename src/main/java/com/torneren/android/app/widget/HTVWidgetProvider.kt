package com.torneren.android.app.widget

import android.app.PendingIntent
import android.appwidget.AppWidgetManager
import android.appwidget.AppWidgetProvider
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.widget.RemoteViews

import androidx.work.CoroutineWorker
import androidx.work.ExistingWorkPolicy
import androidx.work.OneTimeWorkRequestBuilder
import androidx.work.WorkManager
import androidx.work.WorkerParameters

import com.google.gson.Gson
import com.elnefen.magnumapi.network.Success
import com.elnefen.magnumapi.network.model.data.WidgetData
import com.torneren.android.app.R
import com.torneren.android.app.application.AppConstants
import com.torneren.android.app.application.Application
import com.torneren.android.app.data.network.Api
import com.torneren.android.app.feed.main.MainActivity
import com.torneren.android.app.utils.getWeatherIconDrawableResId

/**
 * The home screen widget: the weather of the active zip, the first alert and the top story's title
 * from [Api.getWidgetData]. The last data fetched is kept in the shared preferences under
 * [AppConstants.PREF_WIDGET_DATA]; a tap opens the app's main feed.
 */
class HTVWidgetProvider : AppWidgetProvider() {

    override fun onUpdate(context: Context, appWidgetManager: AppWidgetManager, appWidgetIds: IntArray) {
        updateWidgets(context)
        scheduleJobs(context)
    }

    /**
     * Fetches the widget data, stores it and redraws the widgets.
     */
    class WidgetDataWorker(context: Context, params: WorkerParameters) : CoroutineWorker(context, params) {
        override suspend fun doWork(): Result {
            val result = Api.getInstance().getWidgetData()
            return if (result is Success) {
                prefs(applicationContext).edit().putString(AppConstants.PREF_WIDGET_DATA, Gson().toJson(result.data)).apply()
                updateWidgets(applicationContext)
                Result.success()
            } else {
                Result.failure()
            }
        }
    }

    companion object {
        private const val WORK_NAME = "htv_widget_data"

        private fun prefs(context: Context) =
            context.getSharedPreferences(AppConstants.PREFS_APP_NAME, Context.MODE_PRIVATE)

        private fun getWidgetIds(context: Context): IntArray =
            AppWidgetManager.getInstance(context).getAppWidgetIds(ComponentName(context, HTVWidgetProvider::class.java))

        /**
         * True when the user has at least one of the app's widgets on a home screen.
         */
        fun hasActiveWidgets(): Boolean = getWidgetIds(Application.INSTANCE).isNotEmpty()

        /**
         * Fetches fresh widget data in the background; a new request replaces a pending one.
         */
        fun scheduleJobs(context: Context) {
            WorkManager.getInstance(context).enqueueUniqueWork(
                WORK_NAME,
                ExistingWorkPolicy.REPLACE,
                OneTimeWorkRequestBuilder<WidgetDataWorker>().build()
            )
        }

        /**
         * Draws every widget from the stored data; without data the widgets keep their layout's
         * placeholder text.
         */
        fun updateWidgets(context: Context) {
            val data = prefs(context).getString(AppConstants.PREF_WIDGET_DATA, null)
                ?.let { Gson().fromJson(it, WidgetData::class.java) }
            val views = RemoteViews(context.packageName, R.layout.widget_htv)
            if (data != null) {
                views.setTextViewText(R.id.widgetLocationTv, listOf(data.city, data.state).filter { it.isNotBlank() }.joinToString(", "))
                views.setTextViewText(R.id.widgetTempTv, context.getString(R.string.weather_temp_f, data.temp))
                views.setTextViewText(R.id.widgetConditionsTv, data.conditions)
                views.setImageViewResource(R.id.widgetIconIv, getWeatherIconDrawableResId(data.icon))
                views.setTextViewText(R.id.widgetAlertTv, data.alerts?.alerts?.firstOrNull()?.let { listOfNotNull(it.title, it.text).joinToString(": ") })
                views.setTextViewText(R.id.widgetTopStoryTv, data.top_story?.story?.title)
            }
            val openApp = PendingIntent.getActivity(
                context, 0, Intent(context, MainActivity::class.java),
                PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
            )
            views.setOnClickPendingIntent(R.id.widgetRoot, openApp)
            AppWidgetManager.getInstance(context).updateAppWidget(getWidgetIds(context), views)
        }
    }
}
