/*
 * Groups three alarms in fixed slots. The int constructor fills each slot with an AlarmDetails
 * that keeps its given id and name. The boot receiver either uses that default model or rebuilds
 * one from JSON stored in preferences with Gson, then schedules each slot whose alarm is on.
 * equals and hashCode compare the three slots in order.
 */
package com.dormerix.ui.models;

import com.google.gson.Gson;

import java.util.Objects;

public final class AlarmModel
{
    private AlarmDetails alarm1;

    private AlarmDetails alarm2;

    private AlarmDetails alarm3;

    public AlarmModel()
    {
        this( 0 );
    }

    public final AlarmDetails getAlarm1()
    {
        return this.alarm1;
    }

    public final void setAlarm1( AlarmDetails alarm1 )
    {
        this.alarm1 = alarm1;
    }

    public final AlarmDetails getAlarm2()
    {
        return this.alarm2;
    }

    public final void setAlarm2( AlarmDetails alarm2 )
    {
        this.alarm2 = alarm2;
    }

    public final AlarmDetails getAlarm3()
    {
        return this.alarm3;
    }

    public final void setAlarm3( AlarmDetails alarm3 )
    {
        this.alarm3 = alarm3;
    }

    // The argument is ignored; three default alarms are always created
    public AlarmModel( int ignored )
    {
        // Mask 124 leaves bits 1 and 2 clear, so ids 1 to 3 and the given names are kept rather
        // than replaced by defaults.
        AlarmDetails first = new AlarmDetails( 1, "Alarm 1", 124 );
        AlarmDetails second = new AlarmDetails( 2, "Alarm 2", 124 );
        AlarmDetails third = new AlarmDetails( 3, "Alarm 3", 124 );
        this.alarm1 = first;
        this.alarm2 = second;
        this.alarm3 = third;
    }

    @Override
    public final boolean equals( Object other )
    {
        if( this == other )
        {
            return true;
        }
        if( !( other instanceof AlarmModel ) )
        {
            return false;
        }
        AlarmModel model = (AlarmModel) other;
        if( !Objects.equals( this.alarm1, model.alarm1 ) )
        {
            return false;
        }
        if( !Objects.equals( this.alarm2, model.alarm2 ) )
        {
            return false;
        }
        if( !Objects.equals( this.alarm3, model.alarm3 ) )
        {
            return false;
        }
        return true;
    }

    @Override
    public final int hashCode()
    {
        // Dereferences every slot, so all three must be non-null. The constructors guarantee this,
        // but the setters accept null.
        return alarm3.hashCode() + ( ( alarm2.hashCode() + alarm1.hashCode() * 31 ) * 31 );
    }

    @Override
    public final String toString()
    {
        return new Gson().toJson( this );
    }
}
