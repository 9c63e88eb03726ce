/*
 * Runs the alarm screens, receivers and scheduler under Robolectric, checking what they save to
 * AppPreferences and what they leave in the shadow AlarmManager. Each test starts from saveAlarms,
 * which writes the three alarms without scheduling any, so every ring a test finds was scheduled
 * by the step under test. Rings are fired by handing a scheduled broadcast's intent straight to
 * AlarmReceiver. Pending-intent ids are the alarm number times ten plus the week day, which is how
 * tests pick out one day's ring.
 */
package com.dormerix

import android.app.AlarmManager
import android.app.NotificationManager
import android.content.Context
import android.content.Intent
import android.view.View
import androidx.appcompat.widget.AppCompatImageView
import com.dormerix.ui.activities.HomeActivity
import com.dormerix.ui.activities.SnoozeActivity
import com.dormerix.ui.fragments.AlarmClockFragment
import com.dormerix.ui.fragments.AlarmFragment
import com.dormerix.ui.models.AlarmModel
import com.dormerix.ui.views.CustomClockView
import com.dormerix.utils.AlarmBootReceiver
import com.dormerix.utils.AlarmPlayer
import com.dormerix.utils.AlarmReceiver
import com.dormerix.utils.AlarmScheduler
import com.dormerix.utils.AppPreferences
import com.shawnlin.numberpicker.NumberPicker
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlarmManager
import java.util.Calendar
import java.util.TimeZone

/** The alarm list and configuration, the ring, snooze or dismiss, and the reboot. */
@RunWith(RobolectricTestRunner::class)
class AlarmTest {
    private val alarmManager get() = App.context.getSystemService(Context.ALARM_SERVICE) as AlarmManager
    private val scheduled get() = shadowOf(alarmManager).scheduledAlarms

    /** Local time is about noon, so an alarm a minute from now rings today. */
    @Before
    fun setUp() {
        App.prepareHost()
        val utcHour = Calendar.getInstance(TimeZone.getTimeZone("UTC"))[Calendar.HOUR_OF_DAY]
        // The offset is 12 minus the UTC hour: at 20:40 UTC it is "GMT-08:00" and local time
        // becomes 12:40; minutes are untouched, so local time falls between 12:00 and 12:59.
        TimeZone.setDefault(TimeZone.getTimeZone("GMT%+03d:00".format(12 - utcHour)))
    }

    private val today get() = Calendar.getInstance()[Calendar.DAY_OF_WEEK]

    /** Fires the scheduled broadcast as AlarmManager does at its time. */
    private fun ring(alarm: ShadowAlarmManager.ScheduledAlarm) = AlarmReceiver().onReceive(App.context, shadowOf(alarm.operation).savedIntent)

    /** Saves the three alarms: alarm 1 at 7:30 and on, alarm 3 at 19:05 on Mondays and Fridays. */
    private fun saveAlarms(): AlarmModel = AlarmModel().apply {
        alarm1.alarmTime.set(Calendar.HOUR_OF_DAY, 7)
        alarm1.alarmTime.set(Calendar.MINUTE, 30)
        alarm1.isAlarmOn = true
        alarm2.alarmTime.set(Calendar.HOUR_OF_DAY, 12)
        alarm2.alarmTime.set(Calendar.MINUTE, 0)
        alarm3.alarmTime.set(Calendar.HOUR_OF_DAY, 19)
        alarm3.alarmTime.set(Calendar.MINUTE, 5)
        alarm3.isAlarmOn = true
        val viewModel = com.dormerix.ui.viewmodels.AlarmViewModel()
        // Replaces each week list with copyWeekList's, so alarm 3 on Monday (2) has pending-intent
        // id 32.
        listOf(alarm1, alarm2, alarm3).forEach { it.arrayList = viewModel.copyWeekList(it) }
        // Only alarm 3 gets days; alarms 1 and 2 keep none and count as one-time alarms.
        alarm3.arrayList.filter { it.weekNumber == Calendar.MONDAY || it.weekNumber == Calendar.FRIDAY }.forEach { it.isSelected = true }
        AppPreferences.saveAlarmModel(this)
    }

    /** The alarm list, hosted in HomeActivity's nav host. */
    private fun openList(): HomeActivity {
        val activity = App.launch()
        // Swaps the nav host's content for the list and commits at once; the !! fails the test if
        // the layout has no fragment in the nav host.
        activity.supportFragmentManager.findFragmentById(R.id.fm_nav_host)!!.childFragmentManager.beginTransaction()
            .replace(R.id.fm_nav_host, AlarmFragment()).commitNow()
        App.idle()
        return activity
    }

    @Test
    fun listShowsTheAlarmsAndItsSwitchesScheduleOrCancelThem() {
        saveAlarms()
        var activity = openList()
        // Nothing has written is_24_format, so times show in 24-hour form.
        assertEquals(listOf("07:30", "12:00", "19:05"), listOf(R.id.txtTime1, R.id.txtTime2, R.id.txtTime3).map(activity::text))
        assertEquals(listOf("Alarm 1", "Alarm 2", "Alarm 3"), listOf(R.id.txtAlarmName1, R.id.txtAlarmName2, R.id.txtAlarmName3).map(activity::text))
        assertEquals(View.GONE, activity.findViewById<View>(R.id.amPm1).visibility)
        // Alarm 2 is off, so its row is dimmed to 0.6 and its switch shows the off icon.
        assertEquals(0.6f, activity.findViewById<View>(R.id.rlAlarm2).alpha)
        assertEquals(R.drawable.off_alarm_ic, activity.findViewById<AppCompatImageView>(R.id.imgAlarm2Switch).drawable.resId())
        assertEquals(R.drawable.on_alarm_ic, activity.findViewById<AppCompatImageView>(R.id.imgAlarm1Switch).drawable.resId())

        activity.tap(R.id.imgAlarm2Switch)
        assertEquals(1f, activity.findViewById<View>(R.id.rlAlarm2).alpha)
        assertTrue(AppPreferences.loadAlarmModel().alarm2.isAlarmOn)
        // Only alarm 2 is scheduled. Local time is past 12:00, so today's 12:00 has gone and
        // nextRing moves it one day on; the hour stays 12 and the time lies ahead.
        val ring = scheduled.single()
        assertEquals(12, Calendar.getInstance().apply { timeInMillis = ring.triggerAtMs }[Calendar.HOUR_OF_DAY])
        assertTrue(ring.triggerAtMs > System.currentTimeMillis())
        val extras = shadowOf(ring.operation).savedIntent
        assertEquals(2, extras.getIntExtra("alarm_id", 0))
        assertEquals("12:00", extras.getStringExtra("alarm_time"))

        activity.tap(R.id.imgAlarm2Switch)
        assertTrue(scheduled.isEmpty())
        assertFalse(AppPreferences.loadAlarmModel().alarm2.isAlarmOn)
        activity.tap(R.id.rlAlarm3)
        assertEquals("19 : 05", activity.text(R.id.time))

        // The list is reopened so it reads the preference anew; 12:00 counts as PM and 19:05 as
        // 7:05 PM.
        AppPreferences.preferences.edit().putBoolean("is_24_format", false).apply()
        activity = openList()
        assertEquals(listOf("AM", "PM", "PM"), listOf(R.id.amPm1, R.id.amPm2, R.id.amPm3).map(activity::text))
        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.amPm1).visibility)
        activity.tap(R.id.rlAlarm3)
        assertTrue(activity.screen is AlarmClockFragment)
        assertEquals("7 : 05 PM", activity.text(R.id.time))
    }

    @Test
    fun configurationSetsTheTimeByHandsOrPickersAndKeepsIt() {
        saveAlarms()
        val activity = openList()
        activity.tap(R.id.rlAlarm1)
        val clock = activity.findViewById<CustomClockView>(R.id.customClock)
        val hours = activity.findViewById<NumberPicker>(R.id.npHour)
        val minutes = activity.findViewById<NumberPicker>(R.id.npMinute)
        assertEquals("7 : 30", activity.text(R.id.time))
        assertEquals(7 to 30, clock.hour to clock.minute)
        assertEquals(7 to 30, hours.value to minutes.value)
        // In 24-hour form the AM/PM choices stay hidden.
        assertEquals(View.GONE, activity.findViewById<View>(R.id.radioGroup).visibility)
        assertEquals(View.GONE, activity.findViewById<View>(R.id.npAmPm).visibility)
        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.ivBack).visibility)

        // The arguments match the minute hand's 0.8 share of the radius and its angles at 30
        // minutes (30 × 6 = 180) and at 45 minutes (270 / 6 = 45): the touch starts at the minute
        // tip, so that hand is taken, and the move changes 30 to 45.
        clock.turn(0.8f, 180.0, 270.0)
        assertEquals("7 : 45", activity.text(R.id.time))
        assertEquals(45, minutes.value)
        // Alarm 1 is on, so the new time is kept by cancelling and rescheduling: one ring, at
        // minute 45.
        assertEquals(45, AppPreferences.loadAlarmModel().alarm1.alarmTime[Calendar.MINUTE])
        assertEquals(45, Calendar.getInstance().apply { timeInMillis = scheduled.single().triggerAtMs }[Calendar.MINUTE])

        // The keyboard button checks the pickers segment, which shows layTime and hides the clock.
        activity.tap(R.id.btnDigitalKeyboard)
        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.layTime).visibility)
        assertEquals(View.GONE, clock.visibility)
        hours.value = 21
        // The listener is read from the picker's private field by reflection and told the scroll
        // is idle, which runs setTimeFromPickers with hour 21 and minute 45.
        val listener = NumberPicker::class.java.getDeclaredField("mOnScrollListener").apply { isAccessible = true }
        (listener.get(hours) as NumberPicker.OnScrollListener).onScrollStateChange(hours, NumberPicker.OnScrollListener.SCROLL_STATE_IDLE)
        assertEquals(21 to 45, clock.hour to clock.minute)
        assertEquals("21 : 45", activity.text(R.id.time))
        assertEquals(R.drawable.ic_crescant_black, activity.findViewById<android.widget.ImageView>(R.id.imageView1).drawable.resId())

        App.pass(500)
        activity.tap(R.id.ivBack)
        assertTrue(activity.screen is AlarmFragment)
        assertEquals("21:45", activity.text(R.id.txtTime1))
    }

    @Test
    fun aRingOpensTheSnoozeScreenInFrontElseNotifiesAndIsSetAgainOrSwitchedOff() {
        val model = saveAlarms()
        val soon = Calendar.getInstance().apply { add(Calendar.MINUTE, 1) }
        // Alarm 1 rings one minute from now with no day selected, so it is a one-time alarm.
        model.alarm1.alarmTime.timeInMillis = soon.timeInMillis
        model.alarm3.arrayList.first { it.weekNumber == today }.isSelected = true
        AppPreferences.saveAlarmModel(model)
        AlarmScheduler.scheduleAlarm(App.context, model.alarm1)
        ring(scheduled.single())
        val snooze = shadowOf(App.context).nextStartedActivity
        assertEquals(SnoozeActivity::class.java.name, snooze.component!!.className)
        assertEquals(1, snooze.getIntExtra("alarm_id", 0))
        // Having rung with no day selected, alarm 1 is switched off.
        assertFalse(AppPreferences.loadAlarmModel().alarm1.isAlarmOn)

        // Reports the app's process as cached, so the next ring finds it not in front and must
        // notify rather than open the screen.
        val activityManager = App.context.getSystemService(Context.ACTIVITY_SERVICE) as android.app.ActivityManager
        shadowOf(activityManager).setProcesses(listOf(android.app.ActivityManager.RunningAppProcessInfo().apply {
            processName = App.context.packageName
            importance = android.app.ActivityManager.RunningAppProcessInfo.IMPORTANCE_CACHED
        }))
        // Alarm 1 is cancelled first, so the rings left belong to alarm 3 alone.
        AlarmScheduler.cancelAlarm(App.context, model.alarm1) {}
        AlarmScheduler.scheduleAlarm(App.context, model.alarm3)
        // Alarm 3 now has Monday, Friday and today; intent id 30 plus today picks today's ring.
        ring(scheduled.first { shadowOf(it.operation).savedIntent.getIntExtra("intent_id", 0) == 30 + today })
        assertNull(shadowOf(App.context).nextStartedActivity)
        val notification = shadowOf(App.context.getSystemService(NotificationManager::class.java)).allNotifications.single()
        assertEquals("Alarm 3", notification.extras.getString(android.app.Notification.EXTRA_TITLE))
        assertEquals(SnoozeActivity::class.java.name, shadowOf(notification.contentIntent).savedIntent.component!!.className)
        assertTrue(AppPreferences.loadAlarmModel().alarm3.isAlarmOn)
        // Near noon, today's 19:05 was under a day away when it rang, so a ring more than six days
        // ahead is the same day next week, under the same id.
        val again = scheduled.filter { shadowOf(it.operation).savedIntent.getIntExtra("intent_id", 0) == 30 + today }.single()
        assertTrue(again.triggerAtMs > System.currentTimeMillis() + 6 * AlarmManager.INTERVAL_DAY)
    }

    @Test
    fun aBroadcastOfAnotherDayShowsNothingAndRingsKeepToTheSelectedDays() {
        val model = saveAlarms()
        // 30 + today % 7 + 1 is tomorrow's id: on Saturday (7) it gives 31, Sunday's.
        val intent = Intent(App.context, AlarmReceiver::class.java).putExtra("alarm_id", 3)
            .putExtra("intent_id", 30 + today % 7 + 1).putExtra("alarm_time", "19:05")
        AlarmReceiver().onReceive(App.context, intent)
        // A broadcast under another day's id schedules, starts and posts nothing, and the alarm
        // stays on.
        assertTrue(scheduled.isEmpty())
        assertNull(shadowOf(App.context).nextStartedActivity)
        assertTrue(shadowOf(App.context.getSystemService(NotificationManager::class.java)).allNotifications.isEmpty())
        assertTrue(AppPreferences.loadAlarmModel().alarm3.isAlarmOn)
        // Alarm 3 has days selected, so it stays on; alarm 1 has none, so it is switched off.
        AlarmScheduler.switchOffIfOneTime(3)
        assertTrue(AppPreferences.loadAlarmModel().alarm3.isAlarmOn)
        AlarmScheduler.switchOffIfOneTime(1)
        assertFalse(AppPreferences.loadAlarmModel().alarm1.isAlarmOn)
        // Two selected days give rings on Monday and Friday only.
        AlarmScheduler.scheduleAlarm(App.context, model.alarm3)
        assertEquals(setOf(Calendar.MONDAY, Calendar.FRIDAY), scheduled.map {
            Calendar.getInstance().apply { timeInMillis = it.triggerAtMs }[Calendar.DAY_OF_WEEK] }.toSet())
        var cancelled = false
        AlarmScheduler.cancelAlarm(App.context, model.alarm3) { cancelled = true }
        assertTrue(cancelled)
        assertTrue(scheduled.isEmpty())
    }

    private fun snoozeScreen(time: String = "19:05"): SnoozeActivity {
        saveAlarms()
        // Alarm 1 with today's intent id, 10 plus today; the time text is passed as given.
        val intent = Intent(App.context, SnoozeActivity::class.java).putExtra("alarm_id", 1)
            .putExtra("intent_id", 10 + today).putExtra("alarm_time", time)
        return Robolectric.buildActivity(SnoozeActivity::class.java, intent).setup().get()
    }

    @Test
    fun snoozeScreenLoopsTheSoundAndSnoozesOrDismisses() {
        var activity = snoozeScreen()
        val player = AlarmPlayer.mediaPlayer!!
        assertEquals(2131820544, player.resId())
        assertEquals(R.raw.beep, player.resId())
        assertTrue(player.isLooping && player.isPlaying)
        assertEquals("19:05", activity.text(R.id.time))
        assertEquals("Alarm 1", activity.text(R.id.alarmName))
        activity.tap(R.id.btn_snooze)
        assertFalse(player.isPlaying)
        assertTrue(activity.isFinishing)
        val ring = scheduled.single()
        // The snooze ring lies SNOOZE_MINUTES (5) ahead, within 0.1 minute (6 seconds).
        assertEquals(5.0, (ring.triggerAtMs - System.currentTimeMillis()) / 60000.0, 0.1)
        assertEquals(1, shadowOf(ring.operation).savedIntent.getIntExtra("alarm_id", 0))

        AppPreferences.preferences.edit().putBoolean("is_24_format", false).apply()
        activity = snoozeScreen()
        // The saved "19:05" shows as "07:05 PM" once the 12-hour preference is set.
        assertEquals("07:05 PM", activity.text(R.id.time))
        activity.tap(R.id.btn_dismiss)
        assertFalse(AlarmPlayer.mediaPlayer!!.isPlaying)
        assertTrue(activity.isFinishing)
        // Dismiss schedules nothing: the one ring is still the earlier snooze.
        assertEquals(1, scheduled.size)
        assertEquals("07:05 PM", snoozeScreen("07:05 PM").text(R.id.time))
    }

    @Test
    fun afterARebootEachAlarmThatIsOnIsScheduledAgain() {
        saveAlarms()
        // A locked-boot broadcast schedules nothing.
        AlarmBootReceiver().onReceive(App.context, Intent("android.intent.action.LOCKED_BOOT_COMPLETED"))
        assertTrue(scheduled.isEmpty())
        AlarmBootReceiver().onReceive(App.context, Intent(Intent.ACTION_BOOT_COMPLETED))
        // Alarm 1 (one-time) gives one ring and alarm 3 one for each of Monday and Friday; alarm 2
        // is off. Integer division drops the day, e.g. 32 / 10 * 10 = 30.
        assertEquals(setOf(1 to 10, 3 to 30), scheduled.map {
            val intent = shadowOf(it.operation).savedIntent
            intent.getIntExtra("alarm_id", 0) to intent.getIntExtra("intent_id", 0) / 10 * 10
        }.toSet())
        assertEquals(3, scheduled.size)
    }
}
