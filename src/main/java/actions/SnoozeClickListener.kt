package actions

import android.app.Activity
import android.view.View
import com.dormerix.utils.AlarmPlayer
import com.dormerix.utils.AlarmScheduler
import java.util.Calendar

/**
 * Snooze: the sound stops, the same alarm rings again a few minutes later and the screen closes.
 * [id] tells listeners of one screen apart.
 */
class SnoozeClickListener(private val id: Int, private val activity: Activity) : View.OnClickListener {
    override fun onClick(view: View) {
        AlarmPlayer.stopPlayer()
        val ringAt = Calendar.getInstance().apply { add(Calendar.MINUTE, SNOOZE_MINUTES) }
        AlarmScheduler.schedule(activity, AlarmScheduler.loadAlarm(activity.intent.getIntExtra("alarm_id", 0)),
            activity.intent.getIntExtra("intent_id", 0), ringAt)
        activity.finish()
    }

    companion object {
        const val SNOOZE_MINUTES = 5
    }
}
