/*
 * Builds the fnval bit mask from flag constants and sets the 4K flag by comparing quality codes.
 */
package com.xx.blbl.model.video.quality

/** The format flags and 4K flag a play-address request sends for a quality. */
object FnvalGenerator {
    private const val DASH = 16
    private const val HDR = 64
    private const val FOURK = 128
    private const val DOLBY_AUDIO = 256
    private const val DOLBY_VISION = 512
    private const val EIGHTK = 1024

    @JvmStatic
    fun getFnval(quality: VideoQuality): Int {
        var fnval = DASH or DOLBY_AUDIO
        // Q4K (120) gives 16|256|128 = 400; HDR (125) adds 64 for 464; Q1080P (80) stays at 272.
        if (quality.code >= VideoQuality.Q4K.code) fnval = fnval or FOURK
        when (quality) {
            VideoQuality.HDR -> fnval = fnval or HDR
            VideoQuality.Dolby -> fnval = fnval or DOLBY_VISION
            VideoQuality.Q8K -> fnval = fnval or EIGHTK
            else -> {}
        }
        return fnval
    }

    /**
     * Any quality whose code is at or above Q4K's gives 1.
     */
    @JvmStatic
    fun getFourk(quality: VideoQuality): Int = if (quality.code >= VideoQuality.Q4K.code) 1 else 0
}
