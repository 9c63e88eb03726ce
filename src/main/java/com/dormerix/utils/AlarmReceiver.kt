/*
 * Handles an alarm broadcast. It reloads the alarm by alarm_id, then either switches the alarm off
 * or reschedules it, depending on its selected weekdays. It alerts the user only when the
 * broadcast belongs to today's weekday entry. The alert is the snooze screen, started directly
 * when the app's process is in the foreground, or otherwise a high-priority notification whose tap
 * opens that screen. Both paths pass the intent_id, alarm_time and alarm_id extras through
 * unchanged to SnoozeActivity.
 */
package com.dormerix.utils

import android.app.ActivityManager
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.media.AudioAttributes
import android.media.RingtoneManager
import android.net.Uri
import android.os.Build
import androidx.core.app.NotificationCompat
import com.dormerix.R
import com.dormerix.ui.activities.SnoozeActivity
import java.io.File
import java.util.Calendar
import java.util.Random

class AlarmReceiver : BroadcastReceiver() {
    override fun onReceive(context: Context, intent: Intent) {
        val notificationHelper = NotificationHelper(context)
        // Missing ids fall back to 0, but alarm_time must be present, because the !! below throws
        // a NullPointerException when it is absent.
        val intentId = intent.getIntExtra("intent_id", 0)
        val alarmId = intent.getIntExtra("alarm_id", 0)
        val alarmTime = intent.getStringExtra("alarm_time")!!

        val details = AlarmScheduler.loadAlarm(alarmId)

        // selectedDays checks only isSelected, while arrayList below picks entries by weekday
        // alone, whether or not they are selected.
        val selectedDays = details.arrayList.filter { weekClass -> weekClass.isSelected }
        // Calendar.DAY_OF_WEEK runs from 1 for Sunday to 7 for Saturday, so on a Wednesday this
        // keeps entries with weekNumber 4, and arrayList[0] is the first of them.
        val arrayList = details.arrayList.filter { weekClass ->
            weekClass.weekNumber == Calendar.getInstance().get(Calendar.DAY_OF_WEEK)
        }

        // With no day selected, AlarmScheduler.switchOffIfOneTime is called. With days selected,
        // AlarmScheduler.scheduleDay is called only when today has an entry.
        if (selectedDays.isEmpty()) AlarmScheduler.switchOffIfOneTime(alarmId) else if (arrayList.isNotEmpty()) {
            // Rescheduling happens before the check below, so it runs even when this broadcast
            // raises no alert.
            AlarmScheduler.scheduleDay(context, details, arrayList[0], true)
        }

        // The alert fires only when today's entry carries this broadcast's intent_id. A broadcast
        // with intent_id 42 stays silent if today's entry holds 43, and an alarm with no entry for
        // today raises no alert at all.
        if (arrayList.isNotEmpty() &&
            (arrayList[0].weekNumber == Calendar.getInstance().get(Calendar.DAY_OF_WEEK)) &&
            (arrayList[0].pendingIntentId == intentId)
        ) {
            // Open the snooze screen directly while the app is in the foreground, otherwise post a notification
            val isActivityRunning: Boolean
            val activityManager = context.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
            val tasks = activityManager.getRunningAppProcesses()
            // A null process list counts as not running; the app counts as running only when a
            // process named after the package has IMPORTANCE_FOREGROUND.
            isActivityRunning = tasks != null && tasks.any { process ->
                process.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND && process.processName == context.packageName
            }

            if (isActivityRunning) {
                val i = Intent(context, SnoozeActivity::class.java)
                i.putExtra("intent_id", intentId)
                i.putExtra("alarm_time", alarmTime)
                i.putExtra("alarm_id", alarmId)
                // A receiver's context is not an Activity, so starting an activity from it needs
                // FLAG_ACTIVITY_NEW_TASK.
                i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                context.startActivity(i)
            } else {
                // NotificationHelper is passed wherever a Context is expected here: for this
                // intent, the PendingIntent, the builder's strings and the system services.
                val notificationIntent = Intent(notificationHelper, SnoozeActivity::class.java)
                notificationIntent.putExtra("intent_id", intentId)
                notificationIntent.putExtra("alarm_time", alarmTime)
                notificationIntent.putExtra("alarm_id", alarmId)

                val notificationTitle = details.alarmName

                // From Android 12 (API 31) every PendingIntent must declare its mutability, so
                // FLAG_IMMUTABLE is used there and FLAG_UPDATE_CURRENT is used below it.
                val flag: Int = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                    PendingIntent.FLAG_IMMUTABLE
                } else {
                    PendingIntent.FLAG_UPDATE_CURRENT
                }

                val channelId = notificationHelper.channelId
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    val channel = NotificationChannel(channelId, notificationHelper.channelName, NotificationManager.IMPORTANCE_HIGH)
                    channel.enableVibration(true)
                    val channelSoundUri = Uri.parse(
                        "android.resource" + File.pathSeparator + File.separator + File.separator +
                            notificationHelper.applicationContext.packageName + File.separator +
                            notificationHelper.alarmDetails.alarmSound
                    )
                    val audioAttributes = AudioAttributes.Builder().setUsage(AudioAttributes.USAGE_ALARM).build()
                    channel.enableLights(true)
                    channel.enableVibration(true)
                    // Android keeps the settings of a channel id once it exists, so this sound,
                    // vibration and lights apply only when the channel is first created.
                    channel.setSound(channelSoundUri, audioAttributes)
                    // manager is fetched lazily and cached on the helper; the check repeats before
                    // notify because this block is skipped below Android 8.
                    if (notificationHelper.manager == null) {
                        notificationHelper.manager = notificationHelper.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
                    }
                    (notificationHelper.manager as NotificationManager).createNotificationChannel(channel)
                }

                val alarmSoundUri = Uri.parse("android.resource://" + notificationHelper.packageName + "/" + details.alarmSound)
                // The request code is random in 1000..9998, so successive alerts usually get
                // separate PendingIntents instead of sharing one.
                val pendingIntent = PendingIntent.getActivity(notificationHelper, Random().nextInt(8999) + 1000, notificationIntent, flag)
                // The later setSound(alarmSoundUri) replaces the default notification sound set
                // first; on Android 8 and above, the channel's sound applies instead of either.
                val notification = NotificationCompat.Builder(notificationHelper.applicationContext, channelId)
                    .setContentTitle(notificationTitle)
                    .setContentText(
                        notificationHelper.getString(R.string.alarm_notification_heading) + "!!\n\n" +
                            notificationHelper.getString(R.string.alarm_notification_message)
                    )
                    .setSmallIcon(R.drawable.ic_notification)
                    .setColor(Color.YELLOW)
                    .setContentIntent(pendingIntent)
                    .setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION))
                    .setPriority(NotificationCompat.PRIORITY_HIGH)
                    .setCategory(NotificationCompat.CATEGORY_ALARM)
                    .setSound(alarmSoundUri)
                    .setAutoCancel(true)
                    .build()

                // Also random in 1000..9998, so a new alert normally posts alongside earlier ones;
                // only an equal draw would replace one.
                val notificationId = Random().nextInt(8999) + 1000
                if (notificationHelper.manager == null) {
                    notificationHelper.manager = notificationHelper.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
                }
                (notificationHelper.manager as NotificationManager).notify(notificationId, notification)
            }
        }
    }
}
