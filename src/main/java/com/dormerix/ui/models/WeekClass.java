/*
 * Represents one weekday entry of an alarm: an int intent id, a week number and a selection flag
 * that starts false in every constructor. It is Serializable, like AlarmDetails, which holds a
 * list of these entries. equals and hashCode cover all three fields, and toString renders them as
 * JSON with Gson.
 */
package com.dormerix.ui.models;

import com.google.gson.Gson;

public final class WeekClass implements java.io.Serializable
{
    private int pendingIntentId;

    private int weekNumber;

    private boolean isSelected;

    public WeekClass()
    {
        // Mask 7 sets bits 1 and 2, so both ints become 0 whatever is passed.
        this( 0, 0, 7 );
    }

    public final int getPendingIntentId()
    {
        return this.pendingIntentId;
    }

    public final int getWeekNumber()
    {
        return this.weekNumber;
    }

    public final boolean isSelected()
    {
        return this.isSelected;
    }

    public final void setSelected( final boolean isSelected )
    {
        this.isSelected = isSelected;
    }

    // Bit 1 of defaultsMask selects the default intent id, bit 2 the default week number
    public WeekClass( int pendingIntentId, int weekNumber, int defaultsMask )
    {
        int intentId = ( defaultsMask & 1 ) != 0 ? 0 : pendingIntentId;
        int week = ( defaultsMask & 2 ) != 0 ? 0 : weekNumber;
        this.pendingIntentId = intentId;
        this.weekNumber = week;
        this.isSelected = false;
    }

    @Override
    public final boolean equals( Object other )
    {
        if( this == other )
        {
            return true;
        }
        if( !( other instanceof WeekClass ) )
        {
            return false;
        }
        WeekClass weekClass = (WeekClass) other;
        if( this.pendingIntentId != weekClass.pendingIntentId )
        {
            return false;
        }
        if( this.weekNumber != weekClass.weekNumber )
        {
            return false;
        }
        return this.isSelected == weekClass.isSelected;
    }

    @Override
    public final int hashCode()
    {
        // For intent id 10, week 3 and selected: (10*31 + 3)*31 + 1 = 9704.
        return ( ( this.pendingIntentId * 31 + this.weekNumber ) * 31 + ( this.isSelected ? 1 : 0 ) );
    }

    @Override
    public final String toString()
    {
        return new Gson().toJson( this );
    }
}
