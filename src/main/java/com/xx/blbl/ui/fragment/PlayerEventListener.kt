/*
 * Reacts to media3 player events for the video player fragment. Of the Player.Listener callbacks,
 * only onEvents and onRenderedFirstFrame do work. onEvents runs only while the fragment is alive.
 * When the playing state changes, it syncs screen-on, the play-state indicator, the danmaku
 * overlay and auto-advance through the fragment's playbackController, and on a player error it
 * shows a long toast. onRenderedFirstFrame hides PlaybackRetryShield and reapplies a speed passed
 * in the fragment arguments as "retrySpeed".
 */
package com.xx.blbl.ui.fragment

import C5.PlaybackRetryShield
import android.view.View
import android.widget.Toast
import androidx.media3.common.MediaItem
import androidx.media3.common.MediaMetadata
import androidx.media3.common.Metadata
import androidx.media3.common.PlaybackException
import androidx.media3.common.PlaybackParameters
import androidx.media3.common.Player
import androidx.media3.common.Timeline
import androidx.media3.common.Tracks
import androidx.media3.common.VideoSize
import androidx.media3.common.text.Cue
import androidx.media3.common.text.CueGroup
import util.ToastHelper

class PlayerEventListener(val fragment: VideoPlayerFragment) : Player.Listener {

    override fun onMediaItemTransition(mediaItem: MediaItem?, reason: Int) {}
    override fun onPlaybackSuppressionReasonChanged(playbackSuppressionReason: Int) {}
    override fun onSurfaceSizeChanged(width: Int, height: Int) {}
    override fun onCues(cues: List<Cue>) {}
    override fun onMetadata(metadata: Metadata) {}
    override fun onLoadingChanged(isLoading: Boolean) {}
    override fun onTimelineChanged(timeline: Timeline, reason: Int) {}
    override fun onPlaybackParametersChanged(params: PlaybackParameters) {}
    override fun onPlayWhenReadyChanged(playWhenReady: Boolean, reason: Int) {}
    override fun onPlayerError(error: PlaybackException) {}
    override fun onPositionDiscontinuity(reason: Int) {}
    override fun onPositionDiscontinuity(oldPosition: Player.PositionInfo, newPosition: Player.PositionInfo, reason: Int) {}
    override fun onCues(cueGroup: CueGroup) {}
    override fun onAvailableCommandsChanged(availableCommands: Player.Commands) {}
    override fun onIsPlayingChanged(isPlaying: Boolean) {}
    override fun onPlayerErrorChanged(error: PlaybackException?) {}
    override fun onPlayerStateChanged(playWhenReady: Boolean, playbackState: Int) {}

    override fun onTracksChanged(tracks: Tracks) {}
    override fun onRepeatModeChanged(repeatMode: Int) {}
    override fun onVideoSizeChanged(videoSize: VideoSize) {}
    override fun onMediaMetadataChanged(mediaMetadata: MediaMetadata) {}
    override fun onSkipSilenceEnabledChanged(enabled: Boolean) {}

    /**
     * The end-of-playback checks sit inside the EVENT_IS_PLAYING_CHANGED block, so reaching the
     * end is only noticed in a batch where playing flips.
     */
    override fun onEvents(player: Player, events: Player.Events) {
        val f = fragment
        // Returns before touching any view once the fragment is no longer alive.
        if (!f.isAlive) return
        if (events.contains(Player.EVENT_IS_PLAYING_CHANGED)) {
            f.playerView?.keepScreenOn = player.isPlaying
            // Passes 3 while playing and 2 otherwise; keepScreenOn follows the same flag, so the
            // screen may sleep while paused.
            f.updatePlayState(if (player.isPlaying) 3 else 2)
            val ps = player.playbackState
            val controller = f.playbackController
            if (ps == 11) {
                controller.playNext(false)
                if (controller.isLoading) f.interactionController?.clearInteraction()
            }
            // It advances only while the controller view is missing or hidden, so a shown
            // controller blocks auto-advance.
            if (player.playbackState == Player.STATE_ENDED &&
                player.duration - player.currentPosition < 20L) {
                // Reached when the player has ended with under 20 ms left, e.g. duration 120000
                // and position 119990 leave 10.
                val cv = f.controllerView
                if (cv == null || cv.visibility != View.VISIBLE) {
                    controller.playNext(false)
                    if (controller.isLoading) f.interactionController?.clearInteraction()
                }
            }
            // Danmaku is started and then seeked to currentPosition, so the overlay resumes from the player's
            // current point.
            if (player.isPlaying) {
                // isAlive is read again before each danmaku call rather than relying on the check
                // at the top.
                if (f.isAlive) f.playerView?.startDm()
                if (f.isAlive) f.playerView?.seekDmTo(player.currentPosition)
                f.playStateView?.visibility = View.GONE
            } else {
                if (f.isAlive) f.playerView?.pauseDm()
                f.playStateView?.visibility = View.VISIBLE
            }
        }
        if (events.contains(Player.EVENT_PLAYER_ERROR)) {
            // With no context, as when the fragment is detached, no toast is shown.
            val ctx = f.context
            ctx?.let {
                // A null error or message shows the text "null", because toString() is called on
                // a nullable value.
                val error = player.playerError
                ToastHelper.show(Toast.LENGTH_LONG, it, error?.message.toString())
            }
        }
    }

        override fun onPlaybackStateChanged(playbackState: Int) {}
        override fun onRenderedFirstFrame() {
        // The retry shield is hidden on every first rendered frame, whether or not a retry speed
        // is present.
        PlaybackRetryShield.hide()
        val f = fragment
        val args = f.arguments
        if (args != null && args.containsKey("retrySpeed")) {
            val retrySpeed = args.getFloat("retrySpeed", 1.0f)
            // Only speeds above 1.01 are reapplied, so 1.0 leaves the player as it is, while 1.5
            // goes to the setting view and to its speed listener.
            if (retrySpeed > 1.01f) {
                // Any failure in the settings view is printed and swallowed, so the first-frame
                // callback does not throw.
                try {
                    f.playerView?.settingView?.let { s ->
                        s.setCurrentSpeed(retrySpeed)
                        s.onPlayerSettingInnerChange?.onPlaybackSpeedChange(retrySpeed)
                    }
                } catch (e: Throwable) { e.printStackTrace() }
            }
        }
    }
}
