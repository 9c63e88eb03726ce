/*
 * Applies the user's chosen language to a Context. setNewLocale saves the code through
 * PreferenceHelper and then builds a Context with that locale, while setLocale reuses whatever
 * code is already stored.
 */
package com.dormerix.utils

import android.content.Context
import android.content.res.Configuration
import java.util.Locale

object LanguageManager {

    fun setLocale(c: Context?): Context {
        return updateResources(c!!, getLanguage(c))
    }

    fun setNewLocale(c: Context, language: String): Context {
        persistLanguage(c, language)
        return updateResources(c, language)
    }

    fun getLanguage(c: Context): String? {
        // init runs on every read, so this works even when nothing earlier has initialised
        // PreferenceHelper.
        PreferenceHelper.init(c)
        return PreferenceHelper.getLanguageKey() //Default language is English
    }

    private fun persistLanguage(c: Context, language: String) {
        PreferenceHelper.init(c)
        PreferenceHelper.setLanguageKey(language)
    }

    private fun updateResources(context: Context, language: String?): Context {
        val locale = Locale(language)
        // Changes the process-wide default as well, so Locale-based formatting elsewhere follows
        // the choice.
        Locale.setDefault(locale)
        val res = context.resources
        // Copies the configuration so the original Resources stay unchanged; callers must use the
        // returned Context to see the new locale.
        val config = Configuration(res.configuration)

        config.setLocale(locale)
        return context.createConfigurationContext(config)
    }
}
