/*
 * Hosts the navigation graph and a shared toolbar that fragments control through the BaseActivity
 * overrides: the title, a back or cross button, a countdown label and a timer toggle. Whether the
 * countdown is shown is kept in PreferenceHelper.isShowTimer. visibleTimer reads that flag and
 * setTimer flips it, so the choice outlasts this screen. The base context is swapped for the one
 * LanguageManager.setLocale returns. On create, the language picker is pushed while no language is
 * selected.
 */
package com.dormerix.ui.activities

import android.content.Context
import android.os.Bundle
import android.os.CountDownTimer
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import android.view.animation.AnimationUtils
import androidx.navigation.NavController
import androidx.navigation.fragment.NavHostFragment
import com.dormerix.R
import com.dormerix.base.BaseActivity
import com.dormerix.extensions.setTextColors
import com.dormerix.utils.LanguageManager
import com.dormerix.utils.PreferenceHelper
import com.dormerix.utils.SoundManager

class HomeActivity : BaseActivity(R.layout.activity_home) {

    private var navController : NavController? = null
    /**
     * Each getter calls findViewById on every access instead of caching the view.
     */
    private val tvTitle: TextView get() = findViewById(R.id.tvTitle)
    private val ivBack: ImageView get() = findViewById(R.id.ivBack)
    private val tvTimer: TextView get() = findViewById(R.id.tvTimer)
    private val ivShowTimer: ImageView get() = findViewById(R.id.ivShowTimer)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        val navHostFragment = supportFragmentManager.findFragmentById(R.id.fm_nav_host) as NavHostFragment
        navController = navHostFragment.navController

        if(!PreferenceHelper.isLanguageSelected()) navController?.navigate(R.id.languageFragment)


    }

    override fun setTitle(title: Int) {
        tvTitle.text = getString(title)
    }

    override fun setTitle(title: String) {
        tvTitle.text = title
    }

    override fun visibleBackButton(visible: Int) {
        ivBack.visibility = visible
        // Each call replaces the listener. setToolbarCross uses this same view, so whichever of
        // the two ran last decides what a tap does.
        ivBack.setOnClickListener {
            SoundManager.start(this, R.raw.sound_button)
            onBackPressed()
        }
    }

    override fun setToolbarCross(visible: Int, listener: View.OnClickListener?) {
        ivBack.visibility = visible
        ivBack.setOnClickListener(listener)
    }

    override fun visibleTimer(counter: Int) {
        if (counter != 0 && PreferenceHelper.isShowTimer) {
            tvTimer.visibility = View.VISIBLE
            tvTimer.text = counter.toString()

        } else {
            tvTimer.text = ""
            tvTimer.visibility = View.GONE
        }
        // Styling depends on the counter alone: 6 gets the plain color and no animation, while 5
        // down to 0 gets red with the blink animation.
        if (counter <= 5) {
            tvTimer.animation = AnimationUtils.loadAnimation(this, R.anim.blink)
            tvTimer.setTextColors(R.color.colorRed)
        } else {
            tvTimer.clearAnimation()
            tvTimer.setTextColors(R.color.colorBlackTransparent)
        }

    }

    override fun setTimer(countDownTimer: CountDownTimer) {
        if (PreferenceHelper.isShowTimer) {
            // Works as a toggle on the stored flag: a shown countdown is cancelled and hidden, and
            // a hidden one is started and shown, then the flag and the icon are switched to match.
            countDownTimer.cancel()
            tvTimer.visibility = View.GONE
            PreferenceHelper.isShowTimer = false
            ivShowTimer.setImageResource(R.drawable.icon_timer_off)
        } else {
            countDownTimer.start()
            tvTimer.visibility = View.VISIBLE
            PreferenceHelper.isShowTimer = true
            ivShowTimer.setImageResource(R.drawable.icon_show_timer)
        }
    }

    override fun visibleTimerButton(visible: Int, listener : View.OnClickListener?){
        ivShowTimer.visibility = visible
        ivShowTimer.setOnClickListener(listener)
        ivShowTimer.setImageResource(if (PreferenceHelper.isShowTimer) R.drawable.icon_show_timer else R.drawable.icon_timer_off)
    }

    override fun attachBaseContext(newBase: Context) {
        super.attachBaseContext(LanguageManager.setLocale(newBase))
    }
}
