package com.dormerix

import android.content.Intent
import android.widget.TextView
import com.dormerix.ui.activities.HomeActivity
import com.dormerix.ui.fragments.HomeFragment
import com.dormerix.ui.fragments.LanguageFragment
import com.dormerix.utils.PreferenceHelper
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class StartTest {
    private fun launch(): HomeActivity {
        val app = RuntimeEnvironment.getApplication()
        val intent = app.packageManager.getLaunchIntentForPackage(app.packageName)!!
        return Robolectric.buildActivity(HomeActivity::class.java, intent).setup().get()
    }

    @Test
    fun firstStartShowsTheLanguageScreen() {
        val activity = launch()
        val host = activity.supportFragmentManager.findFragmentById(R.id.fm_nav_host)!!
        assertTrue(host.childFragmentManager.primaryNavigationFragment is LanguageFragment)
        assertEquals("Language", activity.findViewById<TextView>(R.id.tvTitle).text.toString())
    }

    @Test
    fun laterStartsShowHomeWithTheAppName() {
        PreferenceHelper.init(RuntimeEnvironment.getApplication())
        PreferenceHelper.setLanguageSelected(true)
        val activity = launch()
        val host = activity.supportFragmentManager.findFragmentById(R.id.fm_nav_host)!!
        assertTrue(host.childFragmentManager.primaryNavigationFragment is HomeFragment)
        assertEquals("DormeRix", activity.findViewById<TextView>(R.id.tvTitle).text.toString())
    }
}
