/*
 * Base for activities built from one layout resource. It installs a global ViewPump with a
 * Calligraphy interceptor so inflated text gets the default font, and it wraps each base context
 * so that interceptor runs during inflation. Subclasses override the empty toolbar and timer
 * hooks. changeLanguage saves the choice and restarts the activity.
 */
package com.dormerix.base

import android.content.Context
import android.os.Bundle
import android.os.CountDownTimer
import android.view.View
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import com.dormerix.R
import com.dormerix.utils.LanguageManager
import com.dormerix.utils.PreferenceHelper
import io.github.inflationx.calligraphy3.CalligraphyConfig
import io.github.inflationx.calligraphy3.CalligraphyInterceptor
import io.github.inflationx.viewpump.ViewPump
import io.github.inflationx.viewpump.ViewPumpContextWrapper

abstract class BaseActivity(private val layoutId: Int) : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // init font, before the layout is inflated
        initFont()

        setContentView(layoutId)

        // init preferences
        PreferenceHelper.init(this)
    }

    override fun attachBaseContext(newBase: Context) {
        super.attachBaseContext(ViewPumpContextWrapper.wrap(newBase))
    }

    open fun setTitle(title: String) {

    }

    /**
     * Requires a TextView with id tvTitle in the layout; without one the lookup returns null and
     * assigning text throws.
     */
    override fun setTitle(title: Int) {
        findViewById<TextView>(R.id.tvTitle).text = getString(title)
    }

    open fun setTimer(countDownTimer: CountDownTimer) {

    }

    open fun visibleTimer(counter: Int) {

    }

    open fun visibleBackButton(visible: Int) {

    }

    open fun visibleTimerButton(visible: Int, listener: View.OnClickListener?) {

    }

    open fun setToolbarCross(visible: Int, listener: View.OnClickListener?) {

    }

    open fun showToolbar(visible: Int) {

    }

    open fun enableMenu(visible: Int) {

    }

    open fun setActionVisibility(visible: Int) {

    }

    private fun initFont() {
        ViewPump.init(ViewPump.builder()
                .addInterceptor(CalligraphyInterceptor(
                        CalligraphyConfig.Builder()
                                .setDefaultFontPath("fonts/MarkSimonson-regular.otf")
                                .setFontAttrId(R.attr.fontPath)
                                .setFontMapper { originalFont ->
                                    originalFont // no mapping
                                }
                                .build())).build())
    }

    open fun changeLanguage(locale: String?) {
        // locale!! throws on null before any preference is written.
        LanguageManager.setNewLocale(this, locale!!)
        PreferenceHelper.setLanguageKey(locale)
        PreferenceHelper.setLanguageSelected(true)
        // The launching intent is captured before finish so the same screen starts again and its
        // views are rebuilt after the locale change.
        val intent = intent
        finish()
        startActivity(intent)
    }
}
