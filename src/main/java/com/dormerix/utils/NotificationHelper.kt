package com.dormerix.utils

import android.app.NotificationManager
import android.content.Context
import android.content.ContextWrapper
import com.dormerix.R
import com.dormerix.ui.models.AlarmDetails

/**
 * The context AlarmReceiver posts its notification through: the alarm channel and the cached
 * notification manager.
 */
class NotificationHelper(base: Context) : ContextWrapper(base) {
    val channelId = "alarm_channel"
    val channelName: String = getString(R.string.lbl_alarm)

    /** A channel's sound is fixed when it is created: the one every new alarm starts with. */
    val alarmDetails = AlarmDetails()
    var manager: NotificationManager? = null
}
