/*
 * Wraps one private SharedPreferences file with typed getters and setters for the language choice,
 * premium status, clock faces, a view counter and display flags. init must run before any
 * accessor, because preferences is lateinit and any read or write before it throws. Each setter
 * writes through an Editor and calls apply, so the new value is visible at once in memory and
 * saved to disk asynchronously.
 */
package com.dormerix.utils

import android.content.Context
import android.content.SharedPreferences
import com.dormerix.R

object PreferenceHelper {
    /**
     * Bound only by init; until then every accessor below fails.
     */
    private lateinit var preferences: SharedPreferences
    private const val NAME = "DormeRix"
    private const val LANGUAGE_KEY = "language_key"
    private const val IS_LANGUAGE_SELECTED = "is_language_selected"
    private const val IS_PREMIUM_MEMBER = "is_premium_member"
    private const val ANALOG_CLOCK_FACE = "analog_clock_face"
    private const val DIGITAL_CLOCK_FACE = "digital_clock_face"
    private const val TOTAL_VIDEO_VIES = "total_video_vies"
    private const val IS_SHOW_TIMER = "is_show_timer"
    private const val IS_APP_FORGROUND = "is_app_forground"
    private const val IS_24_FORMAT = "is_24_format"

    /**
     * Safe to call repeatedly, since each call binds the same file named by NAME.
     */
    fun init(context: Context) {
        preferences = context.getSharedPreferences(NAME, Context.MODE_PRIVATE)
        // The alarm screens and receivers read the same file through AppPreferences.
        AppPreferences.preferences = preferences
    }

    private inline fun SharedPreferences.edit(operation: (SharedPreferences.Editor) -> Unit) {
        val editor = edit()
        operation(editor)
        editor.apply()
    }

    /**
     * Returns the stored code, or "en" when nothing has been saved yet.
     */
    fun getLanguageKey(): String? = preferences.getString(LANGUAGE_KEY, "en")
    fun setLanguageKey(value: String?) {
        val editor = preferences.edit()
        editor.putString(LANGUAGE_KEY, value)
        editor.apply()
    }

    /**
     * Stays false until a setter stores true.
     */
    fun isLanguageSelected(): Boolean = preferences.getBoolean(IS_LANGUAGE_SELECTED, false)
    fun setLanguageSelected(value: Boolean) {
        val editor = preferences.edit()
        editor.putBoolean(IS_LANGUAGE_SELECTED, value)
        editor.apply()
    }

    var isPremiumMember: Boolean
        get() = preferences.getBoolean(IS_PREMIUM_MEMBER, false)
        set(value) {
            val editor = preferences.edit()
            editor.putBoolean(IS_PREMIUM_MEMBER, value)
            editor.apply()
        }

    /**
     * The stored value is a drawable resource ID, and clock_face1 is returned until one is saved.
     */
    var analogClockFace: Int
        get() = preferences.getInt(ANALOG_CLOCK_FACE, R.drawable.clock_face1)
        set(value) {
            val editor = preferences.edit()
            editor.putInt(ANALOG_CLOCK_FACE, value)
            editor.apply()
        }

    /**
     * Also holds a drawable resource ID, with digital_clock_face_1 as the default.
     */
    var digitalClockFace: Int
        get() =
            preferences.getInt(DIGITAL_CLOCK_FACE, R.drawable.digital_clock_face_1)
        set(value) {
            val editor = preferences.edit()
            editor.putInt(DIGITAL_CLOCK_FACE, value)
            editor.apply()
        }

    /**
     * There is no increment helper here, so callers read the total, change it and write it back.
     */
    fun getTotalVideoView(): Int = preferences.getInt(TOTAL_VIDEO_VIES, 0)
    fun setTotalVideoView(value: Int) {
        val editor = preferences.edit()
        editor.putInt(TOTAL_VIDEO_VIES, value)
        editor.apply()
    }


    /**
     * Defaults to true, so the timer shows until false is stored.
     */
    var isShowTimer: Boolean
        get() = preferences.getBoolean(IS_SHOW_TIMER, true)
        set(value) {
            val editor = preferences.edit()
            editor.putBoolean(IS_SHOW_TIMER, value)
            editor.apply()
        }

    /**
     * Reads as true when nothing has been stored.
     */
    fun isAppForground(): Boolean = preferences.getBoolean(IS_APP_FORGROUND, true)
    fun setAppForground(value: Boolean) {
        val editor = preferences.edit()
        editor.putBoolean(IS_APP_FORGROUND, value)
        editor.apply()
    }


    /**
     * Defaults to false until a caller stores true.
     */
    fun is24HourFormat(): Boolean = preferences.getBoolean(IS_24_FORMAT, false)
    fun set24HourFormat(value: Boolean) {
        val editor = preferences.edit()
        editor.putBoolean(IS_24_FORMAT, value)
        editor.apply()
    }

}
