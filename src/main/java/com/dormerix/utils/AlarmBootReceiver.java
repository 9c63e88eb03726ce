package com.dormerix.utils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.dormerix.ui.models.AlarmModel;

// Reschedules every enabled alarm once the device has finished booting
public final class AlarmBootReceiver extends BroadcastReceiver
{
	@Override
	public final void onReceive( Context context, Intent intent )
	{
		// Any other action delivered to this receiver is ignored.
		if( "android.intent.action.BOOT_COMPLETED".equals( intent.getAction() ) )
		{
			SharedPreferences preferences = AppPreferences.preferences;
			String alarmDetailsJson = preferences.getString( "alarm_details", "" );
			AlarmModel model;
			// With nothing saved, the default alarms are used. They are all off, so nothing is
			// scheduled.
			if( alarmDetailsJson.length() == 0 )
			{
				model = new AlarmModel( 0 );
			}
			else
			{
				model = new Gson().fromJson( alarmDetailsJson, AlarmModel.class );
			}
			// Each slot is checked on its own, and only alarms switched on are passed to
			// AlarmScheduler.scheduleAlarm.
			if( model.getAlarm1().isAlarmOn() )
			{
				AlarmScheduler.scheduleAlarm( context, model.getAlarm1() );
			}
			if( model.getAlarm2().isAlarmOn() )
			{
				AlarmScheduler.scheduleAlarm( context, model.getAlarm2() );
			}
			if( model.getAlarm3().isAlarmOn() )
			{
				AlarmScheduler.scheduleAlarm( context, model.getAlarm3() );
			}
		}
	}
}
