/*
 * Plays one hard-coded YouTube video in a YouTubePlayerView. The view is registered as a lifecycle
 * observer so the player follows the activity's lifecycle.
 */
package com.dormerix.ui.activities

import android.os.Bundle
import com.dormerix.R
import com.dormerix.base.BaseActivity
import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.YouTubePlayer
import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.listeners.AbstractYouTubePlayerListener
import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.options.IFramePlayerOptions
import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.utils.loadOrCueVideo
import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.views.YouTubePlayerView

class VideoActivity : BaseActivity(R.layout.fragment_video) {
    private val youtubePlayer: YouTubePlayerView get() = findViewById(R.id.youtubePlayer)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        lifecycle.addObserver(youtubePlayer)

        // Using YouTube IFrame parameters, player controls are hidden, related videos are limited
        // and annotations and captions are shown by default.
        val options = IFramePlayerOptions.Builder()
            .controls(0)
            .rel(0)
            .ivLoadPolicy(1)
            .ccLoadPolicy(1)
            .build()

        // The false argument turns off the library's own handling of network events.
        youtubePlayer.initialize(object : AbstractYouTubePlayerListener() {
            override fun onReady(youTubePlayer: YouTubePlayer) {
                // Once the player reports ready, loadOrCueVideo plays the video from 0 seconds if
                // the lifecycle is resumed and only cues it otherwise.
                val videoId = "_3PMmVcqt64"
                // Load the video
                youTubePlayer.loadOrCueVideo(lifecycle, videoId, 0f)
            }
        }, false, options)
    }

}
