/*
 * Shows the ringing-alarm screen for one alarm and plays its sound. attachBaseContext runs first:
 * it applies the saved language and sets AppPreferences.preferences, which onCreate then reads.
 * onCreate takes the alarm id from the intent and loads that alarm through AlarmScheduler. It then
 * starts the alarm's sound looping on the shared AlarmPlayer and fills in the time, the name and
 * the snooze/dismiss handlers. When the screen pauses, the player is released and
 * AlarmScheduler.switchOffIfOneTime is called for the same alarm id.
 */
package com.dormerix.ui.activities

import android.content.Context
import android.content.res.Configuration
import android.media.MediaPlayer
import android.os.Bundle
import android.view.View
import androidx.appcompat.widget.AppCompatTextView
import com.dormerix.R
import com.dormerix.base.BaseActivity
import com.dormerix.utils.AlarmPlayer
import com.dormerix.utils.AlarmScheduler
import com.dormerix.utils.AppPreferences
import com.google.gson.Gson
import com.dormerix.ui.models.AlarmDetails
import com.dormerix.ui.models.AlarmModel
import actions.DismissClickListener
import actions.SnoozeClickListener
import java.text.DateFormat
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

class SnoozeActivity() : BaseActivity(R.layout.activity_snooze) {
    private var intentId = 0
    private var alarmId = 0
    private var alarmModel: AlarmModel = AlarmModel()
    private val playerController = AlarmPlayer
    private var alarmDetails: AlarmDetails = AlarmDetails()
    private val viewCache = mutableMapOf<Int, View?>()

    /**
     * Each view is looked up once and then served from the map by resource id; a null result is
     * not stored, so a later call tries findViewById again.
     */
    fun findCachedView(resId: Int): View? {
        var view = viewCache[resId]
        if (view == null) {
            view = findViewById(resId)
            if (view != null) {
                viewCache[resId] = view
            }
        }
        return view
    }
    companion object{
        const val ZERO = 0
    }
    /**
     * Wraps the base context in one set to the language saved under "language_key" (default "en"),
     * so resources load in that language.
     */
    override fun attachBaseContext(newBase: Context) {
        val sharedPreferences =
            newBase.getSharedPreferences("DormeRix", Context.MODE_PRIVATE)
        AppPreferences.preferences = sharedPreferences
        val languageCode = sharedPreferences.getString("language_key", "en")
        val locale = Locale(languageCode)
        Locale.setDefault(locale)
        val config = Configuration(newBase.resources.configuration)
        config.setLocale(locale)
        val context = newBase.createConfigurationContext(config)
        super.attachBaseContext(context)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        var timeFormat = "hh:mm a"
        // If these extras are missing, intentId and alarmId stay 0, and alarm 0 is loaded below.
        if (intent.hasExtra("intent_id")) {
            intentId = intent.getIntExtra("intent_id", 0)
        }
        if (intent.hasExtra("alarm_id")) {
            alarmId = intent.getIntExtra("alarm_id", 0)
        }
        // An empty stored string gives a default AlarmModel instead of a Gson parse.
        val json = AppPreferences.preferences.getString("alarm_details", "")!!
        alarmModel = if (json.isEmpty()) AlarmModel() else
            Gson().fromJson(json, AlarmModel::class.java)

        alarmDetails = AlarmScheduler.loadAlarm(alarmId)
        val sound = alarmDetails.alarmSound


        // The shared player is stopped before AlarmPlayer.mediaPlayer is replaced by a new looping
        // one built from the alarm's sound resource.
        playerController.stopPlayer()
        AlarmPlayer.mediaPlayer = MediaPlayer.create(this, sound).apply {
            isLooping = true
        }
        AlarmPlayer.mediaPlayer!!.start()
        if (intent.hasExtra("alarm_time")) {
            val time = intent.getStringExtra("alarm_time")
            // The stored time may be in 24-hour or in 12-hour form; the 12-hour form is tried first,
            // as "HH:mm" alone would read "07:05 PM" as morning
            val alarmTime: Date = try {
                val inputFormat: DateFormat = SimpleDateFormat("hh:mm a", Locale.getDefault())
                inputFormat.parse(time!!) as Date
            } catch (e: Exception) {
                val inputFormat: DateFormat = SimpleDateFormat("HH:mm", Locale.getDefault())
                inputFormat.parse(time!!) as Date
            }

            // The 24-hour flag defaults to true when unset; with it, a parsed 7:05 PM shows as
            // "19:05", otherwise as "07:05 PM".
            if (AppPreferences.preferences.getBoolean("is_24_format", true))
                timeFormat = "HH:mm"
            if (AppPreferences.preferences.getBoolean("is_24_format", true) && timeFormat.contains("hh", true)) {
                timeFormat = timeFormat.replace("hh", "HH")
            }
            val outputFormat = SimpleDateFormat(timeFormat, Locale.getDefault())
            val formattedTime = outputFormat.format(alarmTime)
            findCachedView(R.id.time).apply {
                (this as AppCompatTextView).text = formattedTime
            }
        }
        findCachedView(R.id.alarmName).apply {
            (this as AppCompatTextView).text = alarmDetails.alarmName
        }
        findCachedView(R.id.btn_snooze).apply {
            (this as AppCompatTextView).setOnClickListener(SnoozeClickListener(0, this@SnoozeActivity))
        }
        findCachedView(R.id.btn_dismiss).apply {
            (this as AppCompatTextView).setOnClickListener(DismissClickListener(this@SnoozeActivity))
        }
    }

    /**
     * Releasing here stops the sound whenever the screen leaves the foreground, and a one-time
     * alarm is switched off at that point.
     */
    override fun onPause() {
        super.onPause()
        playerController.releasePlayer()
        AlarmScheduler.switchOffIfOneTime(alarmId)
    }
}
