package com.xx.blbl.model

/** What plays when a video ends; order is the saved "continuationPlayType". */
enum class ContinuationPlayEnum(val order: Int, val showName: String) {
    Recommend(0, "推荐视频"),
    CurrentList(1, "当前列表"),
    PlayEpisode(2, "只播分集"),
    Disable(3, "关闭"),
}
