package danmaku.config

/** Stand-in for the danmaku library's settings, handed on unread to the retainer and layouter. */
class DanmakuConfig
