package com.dormerix.utils

import android.app.AlarmManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import com.dormerix.ui.models.AlarmDetails
import com.dormerix.ui.models.AlarmModel
import com.dormerix.ui.models.WeekClass
import java.util.Calendar

/**
 * Schedules the alarms: an alarm rings through an exact broadcast to AlarmReceiver, scheduled under
 * the pending-intent id of the week day it rings on.
 */
object AlarmScheduler {

    /** The saved alarm with this id, or a new one when none is saved under it. */
    @JvmStatic
    fun loadAlarm(alarmId: Int): AlarmDetails = alarm(AppPreferences.loadAlarmModel(), alarmId) ?: AlarmDetails()

    /**
     * Schedules the alarm's next ring, on each selected day, or once at its next time when no day is
     * selected, and keeps it.
     */
    @JvmStatic
    fun scheduleAlarm(context: Context, details: AlarmDetails) {
        val days = details.arrayList.filter { it.isSelected }
        if (days.isEmpty()) {
            val ringAt = nextRing(details, null)
            schedule(context, details, details.arrayList.first { it.weekNumber == ringAt[Calendar.DAY_OF_WEEK] }.pendingIntentId, ringAt)
        } else {
            days.forEach { scheduleDay(context, details, it, false) }
        }
        save(details)
    }

    /**
     * Schedules the alarm's next ring on that week day, if selected; once it has rung, the week
     * after.
     */
    @JvmStatic
    fun scheduleDay(context: Context, details: AlarmDetails, day: WeekClass, isRung: Boolean) {
        if (!day.isSelected) return
        val ringAt = nextRing(details, day.weekNumber)
        if (isRung && ringAt.timeInMillis - System.currentTimeMillis() < AlarmManager.INTERVAL_DAY) {
            ringAt.add(Calendar.DAY_OF_MONTH, 7)
        }
        schedule(context, details, day.pendingIntentId, ringAt)
    }

    /** Cancels every pending ring of the alarm, then runs onDone. */
    @JvmStatic
    fun cancelAlarm(context: Context, details: AlarmDetails, onDone: () -> Unit) {
        val alarmManager = alarmManager(context)
        details.arrayList.forEach { day ->
            PendingIntent.getBroadcast(context, day.pendingIntentId, Intent(context, AlarmReceiver::class.java),
                PendingIntent.FLAG_NO_CREATE or PendingIntent.FLAG_IMMUTABLE)?.let {
                alarmManager.cancel(it)
                it.cancel()
            }
        }
        onDone()
    }

    /** The alarm has rung: with no day selected it rings no more, so it is switched off and kept. */
    @JvmStatic
    fun switchOffIfOneTime(alarmId: Int) {
        val model = AppPreferences.loadAlarmModel()
        val details = alarm(model, alarmId) ?: return
        if (details.arrayList.none { it.isSelected }) {
            details.isAlarmOn = false
            AppPreferences.saveAlarmModel(model)
        }
    }

    /** Rings the alarm at that time, under that pending-intent id, with the extras AlarmReceiver reads. */
    @JvmStatic
    fun schedule(context: Context, details: AlarmDetails, intentId: Int, ringAt: Calendar) {
        val intent = Intent(context, AlarmReceiver::class.java)
            .putExtra("intent_id", intentId)
            .putExtra("alarm_id", details.alarmId)
            .putExtra("alarm_time", TimeFormatter.format(ringAt.time, "HH:mm"))
        val pendingIntent = PendingIntent.getBroadcast(context, intentId, intent,
            PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE)
        alarmManager(context).setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, ringAt.timeInMillis, pendingIntent)
    }

    /** The first time from now on at the alarm's hour and minute, on the given week day if any. */
    private fun nextRing(details: AlarmDetails, weekDay: Int?): Calendar {
        val now = System.currentTimeMillis()
        val ringAt = Calendar.getInstance().apply {
            set(Calendar.HOUR_OF_DAY, details.alarmTime[Calendar.HOUR_OF_DAY])
            set(Calendar.MINUTE, details.alarmTime[Calendar.MINUTE])
            set(Calendar.SECOND, 0)
            set(Calendar.MILLISECOND, 0)
        }
        while (ringAt.timeInMillis <= now || (weekDay != null && ringAt[Calendar.DAY_OF_WEEK] != weekDay)) {
            ringAt.add(Calendar.DAY_OF_MONTH, 1)
        }
        return ringAt
    }

    /** The app's alarm service, whichever screen or receiver asks. */
    private fun alarmManager(context: Context) = context.applicationContext.getSystemService(Context.ALARM_SERVICE) as AlarmManager

    private fun alarm(model: AlarmModel, alarmId: Int) = listOf(model.alarm1, model.alarm2, model.alarm3).firstOrNull { it.alarmId == alarmId }

    /** Keeps the alarm in place of the saved one with its id. */
    private fun save(details: AlarmDetails) {
        val model = AppPreferences.loadAlarmModel()
        when (details.alarmId) {
            model.alarm1.alarmId -> model.alarm1 = details
            model.alarm2.alarmId -> model.alarm2 = details
            model.alarm3.alarmId -> model.alarm3 = details
        }
        AppPreferences.saveAlarmModel(model)
    }
}
