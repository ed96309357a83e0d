package com.xx.blbl.ui.view.exoplayer

/** Changes made in the player's settings view and its buttons. */
interface OnVideoSettingChangeListener {
    fun onAspectRatioChange(aspectRatioIndex: Int)

    fun onAudioChange(audioIndex: Int)

    fun onButtonClick(buttonId: Int)

    fun onPlaySpeedChange(speed: Float)

    fun onResolutionChange(resolutionIndex: Int)

    fun onSubtitleChange(subtitleIndex: Int)

    fun onVideoCodecChange(videoCodecIndex: Int)

    fun onLiveQualityChange(liveQualityIndex: Int)
}
