package actions

import android.app.Activity
import android.view.View
import com.dormerix.utils.AlarmPlayer

/** Dismiss: the sound stops and the screen closes. */
class DismissClickListener(private val activity: Activity) : View.OnClickListener {
    override fun onClick(view: View) {
        AlarmPlayer.stopPlayer()
        activity.finish()
    }
}
