package danmaku.config

/** Stand-in for the danmaku library's settings: text scale, opacity and the share of the screen used. */
class DanmakuConfig(var textSizeScale: Float = 1f, var alpha: Float = 1f, var screenPart: Float = 0.5f)
