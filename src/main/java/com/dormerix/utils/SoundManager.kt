/*
 * Keeps one MediaPlayer at a time for the app's sounds. start frees any previous player, creates
 * one for the given resource and plays it only while PreferenceHelper reports the app in the
 * foreground, so PreferenceHelper.init must have run first. pause, release and isPlayingSound work
 * on that shared player and print any exception instead of throwing it.
 */
package com.dormerix.utils

import android.content.Context
import android.media.MediaPlayer

object SoundManager {

    private var mediaPlayer: MediaPlayer? = null

    @JvmOverloads
    fun start(context: Context?, music: Int, force: Boolean = false) {
        // Stops and releases the current player before the reference is replaced.
        release()
        mediaPlayer = MediaPlayer.create(context, music)
        // force doubles as the looping flag: true repeats until stopped, false plays once.
        mediaPlayer!!.isLooping = force
        if (PreferenceHelper.isAppForground()) {
            mediaPlayer!!.start()
        }
    }

    fun pause() {
        try {
            mediaPlayer?.let {
                // A player that is not playing is left untouched here.
                if (it.isPlaying) {
                    it.pause()
                    it.stop()
                    it.release()
                }
                null
            }
        }catch (ex:Exception) {
            ex.printStackTrace()
        }
    }

    fun release() {
        try {
            mediaPlayer?.let {
                if (it.isPlaying) {
                    it.stop()
                }
                // Runs even when nothing is playing, so a finished player's resources are freed
                // too.
                it.release()
                null
            }
        }catch (ex:Exception) {
            ex.printStackTrace()
        }

    }

    fun isPlayingSound():Boolean {
        try {
            mediaPlayer?.let {
                return if (it.isPlaying) {
                    true
                } else {
                    false
                }
            }?:run {
                return false

            }
        }catch (ex:Exception) {
            ex.printStackTrace()
            return false
        }

    }
}
