package com.dormerix.ui.viewmodels

import com.dormerix.base.BaseVM
import com.dormerix.ui.models.AlarmDetails
import com.dormerix.ui.models.AlarmModel
import com.dormerix.ui.models.WeekClass
import com.dormerix.utils.AppPreferences
import java.util.Calendar

/**
 * The three alarms, and the one being configured (alarmPosition 1 to 3).
 */
class AlarmViewModel : BaseVM() {
    var alarmModel = AlarmModel()
    var alarmDetails: AlarmDetails = alarmModel.alarm1
    var alarmPosition = 0

    fun loadAlarmModel(): AlarmModel = AppPreferences.loadAlarmModel()

    fun saveAlarmModel() {
        AppPreferences.saveAlarmModel(alarmModel)
    }

    /**
     * The alarm's week, Sunday (1) to Saturday (7), each day with a pending-intent id of its own
     * (alarm 2's Monday is 22), selected as it was.
     */
    fun copyWeekList(details: AlarmDetails): ArrayList<WeekClass> =
        ArrayList((Calendar.SUNDAY..Calendar.SATURDAY).map { day ->
            WeekClass(details.alarmId * 10 + day, day, 0).apply {
                isSelected = details.arrayList.any { it.weekNumber == day && it.isSelected }
            }
        })

    /** The hour of an AM time on a 12-hour dial: 15 gives 3, 12 gives 0. */
    fun toAmHour(hour: Int) = hour % 12

    /** Keeps the switched-off state once the alarm's broadcasts are cancelled. */
    fun disableAlarm() {
        saveAlarmModel()
    }
}
