/*
 * Formats, parses and compares dates and clock times, mostly through SimpleDateFormat fixed to
 * Locale.US with an optional time-zone ID. Most helpers catch failures, log them through Timber,
 * and return an empty string, null or the current Date instead of throwing. Clock strings in
 * "HH:mm" form go through parseDateFromTimeString and then setDateForToday, which puts them on
 * today's date. That lets isInTimeRange, getCalendarFromDate(String) and getStringTimeFormat
 * compare them with the present moment or reformat them. isInQuietTimeRange links this to the
 * quiet-hours settings read from SharedPrefsUtils.
 */
package com.torneren.android.app.utils

import android.content.Context
import android.text.format.DateFormat
import android.text.format.DateUtils
import com.torneren.android.app.utils.kotlinextensions.LOG_TAG
import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.GregorianCalendar
import java.util.Locale
import java.util.TimeZone
import timber.log.Timber

object HtvDateUtils {

    private val LOGTAG = HtvDateUtils::class.java.simpleName
    private val LOG_DATE = "Date: "

    /**
     * Yields the same epoch milliseconds as the new Date, only routed through a default Calendar.
     */
    fun getCurrentTimeMil(): Long {
        val date = Date()
        val c = Calendar.getInstance()
        c.time = date
        return c.timeInMillis
    }

    /**
     * Quiet hours count only when the preference is on; the stored start and end strings are then
     * checked as "HH:mm" clock times.
     */
    fun isInQuietTimeRange(): Boolean {
        return if (SharedPrefsUtils.getPushQuietModeEnabled()) {
            isInTimeRange(SharedPrefsUtils.getStartTimePush(), SharedPrefsUtils.getEndTimePush())
        } else {
            false
        }
    }

    /**
     * Buckets the elapsed time. Under 2 minutes gives "1m" (future times too, since the difference
     * is negative), under 55 minutes gives whole minutes (10 min 30 s gives "10min"), under 2
     * hours gives "1h" (so 58 minutes also reads "1h"), and under a day gives whole hours (5.9 h
     * gives "5h"). Anything older uses the framework's week-resolution relative span with
     * abbreviated months.
     */
    fun toRelativeTimeText(time: Long): CharSequence =
        (System.currentTimeMillis() - time).run {
            when {
                this < DateUtils.MINUTE_IN_MILLIS * 2 -> "1m"
                this < DateUtils.MINUTE_IN_MILLIS * 55 -> "${this / DateUtils.MINUTE_IN_MILLIS}min"
                this < DateUtils.HOUR_IN_MILLIS * 2 -> "1h"
                this < DateUtils.DAY_IN_MILLIS -> "${this / DateUtils.HOUR_IN_MILLIS}h"
                else -> DateUtils.getRelativeTimeSpanString(
                    time,
                    System.currentTimeMillis(),
                    DateUtils.WEEK_IN_MILLIS,
                    DateUtils.FORMAT_ABBREV_MONTH
                )
            }
        }

    /**
     * Uses the same thresholds and fallback as toRelativeTimeText but spells out the units for
     * screen readers; 3.5 hours gives "3 hours".
     */
    fun toAccessibilityRelativeTimeText(time: Long): CharSequence =
        (System.currentTimeMillis() - time).run {
            when {
                this < DateUtils.MINUTE_IN_MILLIS * 2 -> "1 minute"
                this < DateUtils.MINUTE_IN_MILLIS * 55 -> "${this / DateUtils.MINUTE_IN_MILLIS} minutes"
                this < DateUtils.HOUR_IN_MILLIS * 2 -> "1 hour"
                this < DateUtils.DAY_IN_MILLIS -> "${this / DateUtils.HOUR_IN_MILLIS} hours"
                else -> DateUtils.getRelativeTimeSpanString(
                    time,
                    System.currentTimeMillis(),
                    DateUtils.WEEK_IN_MILLIS,
                    DateUtils.FORMAT_ABBREV_MONTH
                )
            }
        }

    /**
     * Returns [time, marker] in the chosen zone, with a null tz meaning the device default. For
     * 14:05 it gives ["2:05", "PM"], or ["2", "PM"] when hrOnly is set. If formatting throws, the
     * defaults "" and "AM" come back.
     */
    fun get12HrTimeInTz(date: Date, tz: String?, hrOnly: Boolean): Array<String> {
        val timeZone = if (tz == null) TimeZone.getDefault() else TimeZone.getTimeZone(tz)
        var time = ""
        var AmPm = "AM"
        try {
            val sdformat = SimpleDateFormat(if (hrOnly) "h" else "h:mm", Locale.US)
            sdformat.timeZone = timeZone
            val sdfAmPm = SimpleDateFormat("a", Locale.US)
            sdfAmPm.timeZone = timeZone
            time = sdformat.format(date)
            AmPm = sdfAmPm.format(date)
        } catch (e: Exception) {
            Timber.tag(LOG_TAG).i("$LOG_DATE$date")
            Timber.tag(LOG_TAG).i("tz: $tz")
            Timber.tag(LOG_TAG).i("hrOnly: $hrOnly")
            Timber.tag(LOGTAG).e(e, "Error formatting get12HrTimeInTz")
        }
        return arrayOf(time, AmPm)
    }

    /**
     * Joins the two parts with no space, as in "2:05PM"; a null date gives "".
     */
    fun get12HrTimeInTzAsString(date: Date?, tz: String?, hrOnly: Boolean): String {
        if (date == null) {
            return ""
        }
        val values = get12HrTimeInTz(date, tz, hrOnly)
        return values[0] + values[1]
    }

    /**
     * Compares the current hour of day (0–23) in the zone against hour, inclusively. With hour 17
     * this is true from 17:00 onward, and a blank tz always gives false.
     */
    fun checkIfIsAfterHour(hour: Int, tz: String): Boolean {
        if (tz.isBlank()) {
            return false
        }
        val calendar = Calendar.getInstance()
        calendar.timeZone = TimeZone.getTimeZone(tz)
        return calendar[Calendar.HOUR_OF_DAY] >= hour
    }

    /**
     * A null tz uses the device default zone. Any exception, such as an invalid pattern, is logged
     * and turns into "".
     */
    fun getDateInFormat(date: Date, tz: String?, format: String): String {
        try {
            val timeZone = if (tz == null) TimeZone.getDefault() else TimeZone.getTimeZone(tz)
            val sdf = SimpleDateFormat(format, Locale.US)
            if (timeZone != null) {
                sdf.timeZone = timeZone
            }
            return sdf.format(date)
        } catch (e: Exception) {
            Timber.tag(LOG_TAG).i("$LOG_DATE$date")
            Timber.tag(LOG_TAG).i("tz: $tz")
            Timber.tag(LOG_TAG).i("format: $format")
            Timber.tag(LOGTAG).e(e, "Error formatting getDateInFormat")
        }
        return ""
    }

    /**
     * A null timezone is passed as an empty ID, not swapped for the device default as
     * getDateInFormat does. Only ParseException is caught here.
     */
    fun getDateFromStringOrNull(date: String?, format: String, timezone: String?): Date? {
        val sdfDate = SimpleDateFormat(format, Locale.US).apply {
            this.timeZone = TimeZone.getTimeZone(timezone ?: "")
        }
        return try {
            // A null date parses as "", which is unparseable too.
            sdfDate.parse(date ?: "")
        } catch (e: ParseException) {
            Timber.tag(LOG_TAG).i("date: $date, format: $format, timezone: $timezone")
            Timber.tag(LOGTAG).e(e, "Error parse date from time string")
            return null
        }
    }

    /**
     * Falls back to the current time, so callers cannot tell a failed parse from "now".
     */
    fun getDateFromString(date: String?, format: String, timezone: String?): Date {
        return getDateFromStringOrNull(date, format, timezone) ?: Date()
    }

    /**
     * Full weekday name in the zone, via getDateInFormat, with "" on failure like the two wrappers
     * below.
     */
    fun getDayInWeekFromDate(date: Date, tz: String?) =
        getDateInFormat(date, tz, "EEEE")

    fun getMonthAndDayDate(date: Date, tz: String?) =
        getDateInFormat(date, tz, "MMM dd")

    fun getMonthDayYearDate(date: Date, tz: String?) =
        getDateInFormat(date, tz, "MMM dd, yyyy")

    /**
     * Parses a 24-hour "HH:mm" string in the default zone, which lands on the epoch day, and then
     * moves it to today. Any failure returns the current moment, so a bad start or end time acts
     * as "now".
     */
    private fun parseDateFromTimeString(time: String): Date {
        return try {
            val sdfTime = SimpleDateFormat("HH:mm", Locale.US).apply {
                timeZone = TimeZone.getDefault()
            }

            sdfTime.parse(time)?.setDateForToday() ?: Date()
        } catch (e: Exception) {
            Timber.tag(LOG_TAG).i("time: $time")
            Timber.tag(LOGTAG).e(e, "Error parse date from time string")
            return Date()
        }
    }

    /**
     * Copies today's year, month and day onto a calendar that holds this Date, keeping its hour
     * and minute. Both calendars use the default zone, as the parse does.
     */
    private fun Date.setDateForToday(): Date {
        return try {
            val fromTime = GregorianCalendar().apply { time = this@setDateForToday }
            val toDay = Calendar.getInstance()
            fromTime[Calendar.DAY_OF_MONTH] = toDay[Calendar.DAY_OF_MONTH]
            fromTime[Calendar.MONTH] = toDay[Calendar.MONTH]
            fromTime[Calendar.YEAR] = toDay[Calendar.YEAR]
            fromTime.time
        } catch (e: Exception) {
            Timber.tag(this@HtvDateUtils.LOG_TAG).i("$LOG_DATE${this}")
            Timber.tag(LOGTAG).e(e, "Error to set date for today")
            return Date()
        }
    }

    /**
     * A null date fails inside setTime and is caught, so the result is null.
     */
    fun getCalendarFromDate(date: Date?): Calendar? {
        return try {
            Calendar.getInstance().apply { time = date }
        } catch (e: Exception) {
            e.printStackTrace()
            null
        }
    }

    /**
     * Gives a Calendar at today's date with the parsed clock time; "08:30" becomes today 08:30.
     */
    fun getCalendarFromDate(dateTime: String): Calendar {
        return try {
            Calendar.getInstance().apply {
                time = parseDateFromTimeString(dateTime)
            }
        } catch (e: Exception) {
            Timber.tag(LOG_TAG).i("$LOG_DATE$dateTime")
            Timber.tag(LOGTAG).e(e, "Error to get calendar from date")
            return GregorianCalendar()
        }
    }

    /**
     * Both bounds sit on today, and the checks are strict, so the exact start or end instant is
     * outside the range. With start "22:00" and end "07:00" the else branch runs: 23:00 is in
     * range and 12:00 is not. If start equals end, the negated test can never fail, so the result
     * is always true.
     */
    fun isInTimeRange(startTime: String, endTime: String): Boolean {
        return try {
            val date = Date()
            val fromTime = parseDateFromTimeString(startTime)
            val toTime = parseDateFromTimeString(endTime)
            if (fromTime.before(toTime)) {
                date.after(fromTime) && date.before(toTime)
            } else {
                // range wraps past midnight
                !(date.after(toTime) && date.before(fromTime))
            }
        } catch (e: Exception) {
            Timber.tag(LOG_TAG).i("startTime: $startTime")
            Timber.tag(LOG_TAG).i("endTime: $endTime")
            Timber.tag(LOG_TAG).e(e, "isInTimeRange")
            return false
        }
    }

    /**
     * On 12-hour devices "13:30" and "22:00" become "01:30 PM - 10:00 PM"; in 24-hour mode the
     * input shows unchanged as "13:30 - 22:00". An empty bound gives "".
     */
    fun getStringTimeFormat(context: Context, startTimeStr: String, endTimeStr: String): String {
        var startTime = startTimeStr
        var endTime = endTimeStr
        return if(startTime.isNotEmpty() && endTime.isNotEmpty()) {
            if (!DateFormat.is24HourFormat(context)) {
                try {
                    startTime = SimpleDateFormat("hh:mm a", Locale.US).format(parseDateFromTimeString(startTime))
                    endTime = SimpleDateFormat("hh:mm a", Locale.US).format(parseDateFromTimeString(endTime))
                } catch (e: Exception) {
                    e.printStackTrace()
                    Timber.tag(LOG_TAG).i("startTimeStr: $startTimeStr")
                    Timber.tag(LOG_TAG).i("endTimeStr: $endTimeStr")
                    Timber.tag(LOG_TAG).e(e, "getStringTimeFormat")
                }
            }
            "$startTime - $endTime"
        } else {
            ""
        }
    }

    /**
     * Puts today's date in the zone, as yyyy/MM/dd, before date with a space between; a null date
     * leaves a trailing space.
     */
    fun setCurrentDate(date: String?, timezone: String?): String =
        "${HtvDateUtils.getDateInFormat(Date(), timezone, "yyyy/MM/dd")} ${date.orEmpty()}"
}
