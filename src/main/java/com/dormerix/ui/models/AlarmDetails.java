/*
 * Holds the state of one alarm: an id, a name, a trigger time, an on/off flag, a first-time flag,
 * a list of weekday entries and a sound value. The bitmask constructor can replace the given id
 * and name with defaults, and the setters change the fields afterwards. The boot receiver passes
 * alarms that are switched on to AlarmScheduler.scheduleAlarm. equals and hashCode take every
 * field into account, and toString serializes the whole object to JSON with Gson.
 */
package com.dormerix.ui.models;

import com.dormerix.R;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Objects;

public final class AlarmDetails implements java.io.Serializable
{
    private int alarmId;

    private String alarmName;

    private Calendar alarmTime;

    private boolean isAlarmOn;

    /**
     * Starts true in the constructor, and clearAlarmSetFirstTime is the only method that changes
     * it, and only to false.
     */
    private boolean isAlarmSetFirstTime;

    /**
     * Weekday entries for this alarm. The list starts empty, setArrayList can replace it as a
     * whole, and getArrayList returns the stored list itself rather than a copy.
     */
    private ArrayList<WeekClass> arrayList;

    private int alarmSound;

    public AlarmDetails()
    {
        // 127 sets both low mask bits, so this always yields id 0 and an empty name.
        this( 0, null, 127 );
    }

    // Bit 1 of defaultsMask selects the default id, bit 2 the default (empty) name
    public AlarmDetails( int alarmId, String alarmName, int defaultsMask )
    {
        if( ( defaultsMask & 1 ) != 0 )
        {
            alarmId = 0;
        }
        if( ( defaultsMask & 2 ) != 0 )
        {
            alarmName = "";
        }
        // The time defaults to the current moment from Calendar.getInstance(), and the sound
        // defaults to the beep raw resource.
        Calendar time = Calendar.getInstance();
        ArrayList<WeekClass> weekDays = new ArrayList<>();
        this.alarmId = alarmId;
        this.alarmName = alarmName;
        this.alarmTime = time;
        this.isAlarmOn = false;
        this.isAlarmSetFirstTime = true;
        this.arrayList = weekDays;
        this.alarmSound = R.raw.beep;
    }

    public final int getAlarmId()
    {
        return this.alarmId;
    }

    public final String getAlarmName()
    {
        return this.alarmName;
    }

    /**
     * Returns the stored Calendar itself, so changes made through it alter this alarm's time.
     */
    public final Calendar getAlarmTime()
    {
        return this.alarmTime;
    }

    public final void setAlarmName( String alarmName )
    {
        this.alarmName = alarmName;
    }

    public final boolean isAlarmOn()
    {
        return this.isAlarmOn;
    }

    public final void setAlarmOn( final boolean isAlarmOn )
    {
        this.isAlarmOn = isAlarmOn;
    }

    public final boolean isAlarmSetFirstTime()
    {
        return this.isAlarmSetFirstTime;
    }

    public final void clearAlarmSetFirstTime()
    {
        this.isAlarmSetFirstTime = false;
    }

    public final int getAlarmSound()
    {
        return this.alarmSound;
    }

    public final void setAlarmSound( final int alarmSound )
    {
        this.alarmSound = alarmSound;
    }

    public final ArrayList<WeekClass> getArrayList()
    {
        return this.arrayList;
    }

    public final void setArrayList( ArrayList<WeekClass> arrayList )
    {
        this.arrayList = arrayList;
    }

    @Override
    public final boolean equals( Object other )
    {
        if( this == other )
        {
            return true;
        }
        if( !( other instanceof AlarmDetails ) )
        {
            return false;
        }
        AlarmDetails details = (AlarmDetails) other;
        if( this.alarmId != details.alarmId )
        {
            return false;
        }
        if( !Objects.equals( this.alarmName, details.alarmName ) )
        {
            return false;
        }
        if( !Objects.equals( this.alarmTime, details.alarmTime ) )
        {
            return false;
        }
        if( this.isAlarmOn != details.isAlarmOn )
        {
            return false;
        }
        if( this.isAlarmSetFirstTime != details.isAlarmSetFirstTime )
        {
            return false;
        }
        if( !Objects.equals( this.arrayList, details.arrayList ) )
        {
            return false;
        }
        return this.alarmSound == details.alarmSound;
    }

    @Override
    public final int hashCode()
    {
        // Folds the fields together with multiplier 31, in the order id, name, time, on flag,
        // first-time flag, list and sound. It calls hashCode on the list and the calendar
        // directly, so both must be non-null here, even though equals accepts nulls through
        // Objects.equals.
        return ( arrayList.hashCode() + ( ( ( alarmTime.hashCode() + ( alarmId * 31 + Objects.hashCode( alarmName ) ) * 31 ) * 31 + ( isAlarmOn ? 1 : 0 ) ) * 31 + ( isAlarmSetFirstTime ? 1 : 0 ) ) * 31 ) * 31 + alarmSound;
    }

    @Override
    public final String toString()
    {
        return new Gson().toJson( this );
    }
}
