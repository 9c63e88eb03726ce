package com.dormerix.utils

import android.content.Context
import android.media.MediaPlayer

/**
 * Plays the alarm: the ringing sound of the snooze screen, which its buttons stop, and the short
 * sounds of the alarm list.
 */
object AlarmPlayer {
    var mediaPlayer: MediaPlayer? = null

    fun playSound(context: Context, sound: Int) {
        SoundManager.start(context, sound)
    }

    fun stopPlayer() {
        mediaPlayer?.takeIf { it.isPlaying }?.stop()
    }

    fun releasePlayer() {
        stopPlayer()
        mediaPlayer?.release()
        mediaPlayer = null
    }
}
