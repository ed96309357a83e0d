package com.xx.blbl.model

/** The page the app opens on; order is the saved "defaultStartPage". */
enum class StartPageEnum(val order: Int, val showName: String) {
    Recommend(0, "推荐"),
    Popular(1, "热门"),
    Dynamic(2, "动态"),
    History(3, "历史"),
}
