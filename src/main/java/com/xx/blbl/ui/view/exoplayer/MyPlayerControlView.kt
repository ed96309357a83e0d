package com.xx.blbl.ui.view.exoplayer

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.SeekBar
import android.widget.TextView
import androidx.media3.common.C
import androidx.media3.common.Player
import com.xx.blbl.R

/**
 * The player's controls: the top bar (owner info, exit), the bottom bar (progress, play/pause,
 * time, the page's buttons, settings) and the overflow settings pane above it. The buttons report
 * to [listener]; [layoutManager] shows and hides the bars and the pane.
 */
class MyPlayerControlView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : FrameLayout(context, attrs) {

    var listener: OnVideoSettingChangeListener? = null
    val ownerInfoButton: View
    val playPauseButton: ImageView
    val settingsButton: View
    val settingsBackButton: View
    val settingsPane: View
    val settingView: MyPlayerSettingView
    val layoutManager: MyPlayerControlViewLayoutManager
    private val progressBar: SeekBar
    private val timeText: TextView
    private val progressTask = PlayerViewRunnable(this, 1)
    private val playerListener = object : Player.Listener {
        override fun onEvents(player: Player, events: Player.Events) = updateProgress(this@MyPlayerControlView)
    }

    var player: Player? = null
        set(value) {
            field?.removeListener(playerListener)
            field = value
            value?.addListener(playerListener)
            updateProgress(this)
        }

    init {
        inflate(context, R.layout.view_player_control, this)
        ownerInfoButton = findViewById(R.id.buttonOwnerInfo)
        playPauseButton = findViewById(R.id.buttonPlayPause)
        settingsButton = findViewById(R.id.buttonSettings)
        settingsBackButton = findViewById(R.id.buttonSettingsBack)
        settingsPane = findViewById(R.id.settingsPane)
        settingView = findViewById(R.id.settingView)
        progressBar = findViewById(R.id.progressBar)
        timeText = findViewById(R.id.textTime)
        for ((viewId, buttonId) in BUTTONS) {
            findViewById<View>(viewId).setOnClickListener { listener?.onButtonClick(buttonId) }
        }
        playPauseButton.setOnClickListener { togglePlayPause() }
        progressBar.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
            override fun onProgressChanged(bar: SeekBar, progress: Int, fromUser: Boolean) {
                if (fromUser) player?.seekTo(progress.toLong())
            }

            override fun onStartTrackingTouch(bar: SeekBar) {}
            override fun onStopTrackingTouch(bar: SeekBar) {}
        })
        findViewById<View>(R.id.bottomBar).addOnLayoutChangeListener(LayoutChangeForwarder(this, 0))
        layoutManager = MyPlayerControlViewLayoutManager(this)
        settingView.onOptionPicked = { layoutManager.hideOverflow() }
    }

    /** Pauses a player set to play, else plays (from the start once it has ended). */
    fun togglePlayPause() {
        val p = player ?: return
        if (p.playWhenReady && p.playbackState != Player.STATE_ENDED) {
            p.pause()
        } else {
            if (p.playbackState == Player.STATE_ENDED) p.seekTo(0)
            p.play()
        }
    }

    companion object {
        /** Control buttons and the ids they report through onButtonClick. */
        private val BUTTONS = arrayOf(
            R.id.buttonOwnerInfo to -1, R.id.buttonSeries to 0, R.id.buttonPlaylist to 1,
            R.id.buttonActions to 2, R.id.buttonPanel to 3, R.id.buttonExit to 4, R.id.buttonComments to 5,
        )

        /** The bottom bar's height changed: the settings pane moves to sit right above it. */
        @JvmStatic
        fun handleLayoutChange(view: MyPlayerControlView, v: View, left: Int, top: Int, right: Int, bottom: Int,
                               oldLeft: Int, oldTop: Int, oldRight: Int, oldBottom: Int) {
            if (bottom - top == oldBottom - oldTop) return
            view.post {
                val lp = view.settingsPane.layoutParams as ViewGroup.MarginLayoutParams
                lp.bottomMargin = bottom - top
                view.settingsPane.layoutParams = lp
            }
        }

        /** Shows the player's position, duration and play state; again each second while playing and shown. */
        @JvmStatic
        fun updateProgress(view: MyPlayerControlView) {
            view.removeCallbacks(view.progressTask)
            val p = view.player
            val duration = p?.duration?.takeIf { it != C.TIME_UNSET } ?: 0L
            val position = p?.currentPosition ?: 0L
            view.progressBar.max = duration.toInt()
            view.progressBar.progress = position.toInt()
            view.timeText.text = "${formatTime(position)} / ${formatTime(duration)}"
            view.playPauseButton.isSelected = p != null && p.playWhenReady && p.playbackState != Player.STATE_ENDED
            if (p != null && p.isPlaying && view.visibility == VISIBLE) view.postDelayed(view.progressTask, 1000)
        }

        /** 65000 gives "01:05"; an hour or more adds the hours, "1:01:05". */
        private fun formatTime(ms: Long): String {
            val s = ms / 1000
            return if (s >= 3600) "%d:%02d:%02d".format(s / 3600, s / 60 % 60, s % 60) else "%02d:%02d".format(s / 60, s % 60)
        }
    }
}
