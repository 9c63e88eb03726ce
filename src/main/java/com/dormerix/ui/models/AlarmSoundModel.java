/*
 * Pairs an int sound value with a name, as a value object that is compared and hashed on both
 * fields.
 */
package com.dormerix.ui.models;

import java.util.Objects;

public final class AlarmSoundModel
{
    private int sound;

    private String name;

    public AlarmSoundModel()
    {
        this( 0, "" );
    }

    public final int getSound()
    {
        return this.sound;
    }

    public final String getName()
    {
        return this.name;
    }

    @Override
    public final String toString()
    {
        // Produces text such as AlarmSoundModel(sound=1, name=a).
        return new StringBuilder( "AlarmSoundModel(sound=" ).append( this.sound ).append( ", name=" ).append( this.name ).append( ')' ).toString();
    }

    public AlarmSoundModel( int sound, String name )
    {
        this.sound = sound;
        this.name = name;
    }

    @Override
    public final boolean equals( Object other )
    {
        if( this == other )
        {
            return true;
        }
        if( !( other instanceof AlarmSoundModel ) )
        {
            return false;
        }
        AlarmSoundModel model = (AlarmSoundModel) other;
        if( this.sound != model.sound )
        {
            return false;
        }
        if( !Objects.equals( this.name, model.name ) )
        {
            return false;
        }
        return true;
    }

    @Override
    public final int hashCode()
    {
        // Computes name.hashCode() plus 31 times sound; for sound 1 and name "a" that is 97 + 31 =
        // 128. Unlike equals, this needs a non-null name.
        return this.name.hashCode() + this.sound * 31;
    }
}
