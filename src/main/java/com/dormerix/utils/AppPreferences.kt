package com.dormerix.utils

import android.content.SharedPreferences
import com.dormerix.ui.models.AlarmModel
import com.google.gson.Gson

/**
 * The "DormeRix" preferences as the alarm screens and receivers read them. PreferenceHelper.init
 * sets them, also when the process starts for a broadcast.
 */
object AppPreferences {
    private const val ALARM_DETAILS = "alarm_details"

    lateinit var preferences: SharedPreferences

    /** The saved alarms, kept as the Gson JSON of AlarmModel, or three new ones. */
    fun loadAlarmModel(): AlarmModel {
        val json = preferences.getString(ALARM_DETAILS, "")!!
        return if (json.isEmpty()) AlarmModel() else Gson().fromJson(json, AlarmModel::class.java)
    }

    fun saveAlarmModel(model: AlarmModel) {
        preferences.edit().putString(ALARM_DETAILS, Gson().toJson(model)).apply()
    }
}
