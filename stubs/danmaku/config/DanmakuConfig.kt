package danmaku.config

/** Stand-in for the danmaku library's settings. */
class DanmakuConfig(var textSizeScale: Float = 1f, var alpha: Float = 1f, var screenPart: Float = 0.5f)
