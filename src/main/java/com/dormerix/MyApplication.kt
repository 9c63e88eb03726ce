/*
 * Initializes preferences at process start, keeps a foreground flag in preferences by observing
 * the process lifecycle, and applies the LanguageManager locale to the application context.
 */
package com.dormerix

import android.app.Application
import android.content.Context
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.OnLifecycleEvent
import androidx.lifecycle.ProcessLifecycleOwner
import com.dormerix.utils.LanguageManager
import com.dormerix.utils.PreferenceHelper

class MyApplication : Application(), LifecycleObserver {

    override fun onCreate() {
        super.onCreate()

        // Initialize preference
        PreferenceHelper.init(this)

        // track app state
        ProcessLifecycleOwner.get().lifecycle.addObserver(this)
    }


    /**
     * Process-wide ON_START fires when the first activity starts and ON_STOP after the last one
     * stops, so the flag covers the whole app rather than one screen.
     */
    @OnLifecycleEvent(Lifecycle.Event.ON_START)
    fun onAppForegrounded() {
        PreferenceHelper.setAppForground(true)
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_STOP)
    fun onAppBackgrounded() {
        PreferenceHelper.setAppForground(false)
    }


    override fun attachBaseContext(newBase: Context?) {
        super.attachBaseContext(LanguageManager.setLocale(newBase))
    }
}
