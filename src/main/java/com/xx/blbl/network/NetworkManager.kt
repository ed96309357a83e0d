package com.xx.blbl.network

import android.content.Context
import com.xx.blbl.AppController
import com.xx.blbl.model.video.VideoModel
import com.xx.blbl.ui.fragment.BaseItemCallback

/**
 * The API client: each call sends one HTTP request to the base address and answers its callback
 * on the main thread.
 */
class NetworkManager {

    fun getCurrentUA(): String = USER_AGENT

    fun getHistory(max: Long, viewAt: Long, business: String?, ps: Int, callback: NetResultCallback): Unit = TODO("network")

    fun addToView(video: VideoModel, callback: NetResultCallback): Unit = TODO("network")

    fun getVideoDetail(aid: Long, bvid: String?, callback: NetResultCallback): Unit = TODO("network")

    fun getPlayerInfoWbi(aid: Long, bvid: String?, cid: Long, callback: NetResultCallback): Unit = TODO("network")

    fun getPlayerInfo(aid: Long, bvid: String?, cid: Long, callback: NetResultCallback): Unit = TODO("network")

    fun getWatchingNumber(aid: Long, bvid: String?, cid: Long, callback: NetResultCallback): Unit = TODO("network")

    fun getVideoPlayPgcInfo(aid: Long, bvid: String?, epid: Long, cid: Long, qn: Int, fnval: Int, fourk: Int, callback: NetResultCallback): Unit = TODO("network")

    fun getVideoPlayInfoWbi(aid: Long, bvid: String?, cid: Long, qn: Int, fnval: Int, fourk: Int, callback: NetResultCallback): Unit = TODO("network")

    fun getVideoPlayInfo(aid: Long, bvid: String?, cid: Long, qn: Int, fnval: Int, fourk: Int, callback: NetResultCallback): Unit = TODO("network")

    fun getSubtitle(url: String?, callback: NetResultCallback): Unit = TODO("network")

    fun getVideoPv(aid: Long, bvid: String?, callback: NetResultCallback): Unit = TODO("network")

    fun getVideoEpisodes(sid: Long?, epid: Long?, callback: NetResultCallback): Unit = TODO("network")

    fun getLiveUrl(id: Long, qn: Int, callback: NetResultCallback): Unit = TODO("network")

    fun getInteractionVideoInfo(aid: Long, bvid: String?, graphVersion: String, edgeId: Long, callback: NetResultCallback): Unit = TODO("network")

    fun hasLike(aid: Long, bvid: String?, callback: NetResultCallback): Unit = TODO("network")

    fun hasCollection(aid: Long, bvid: String?, callback: NetResultCallback): Unit = TODO("network")

    fun hasGiveCoin(aid: Long, bvid: String?, callback: NetResultCallback): Unit = TODO("network")

    /** One page of an uploader's videos: BaseResponse<UserVideoListResponse>. */
    fun getUserVideos(mid: String, page: Int, pageSize: Int, callback: NetResultCallback): Unit = TODO("network")

    /** Zone info; the answer goes to LoginState.userInfo. */
    fun getZoneInfo(callback: BaseItemCallback.InfoCallback?): Unit = TODO("network")

    companion object {
        const val USER_AGENT = "Mozilla/5.0 (Windows NT 10.0; Win64; x64) AppleWebKit/537.36 " +
            "(KHTML, like Gecko) Chrome/125.0.0.0 Safari/537.36"
        const val DEFAULT_BASE_URL = "https://api.bilibili.com"

        /** The API's base address: system property "blbl.baseUrl", else the real host. */
        @JvmStatic
        fun baseUrl(): String = System.getProperty("blbl.baseUrl")?.trimEnd('/') ?: DEFAULT_BASE_URL

        /**
         * The sign-in stand-in: the stored cookie string (preference "cookie", else system
         * property "blbl.cookie"); empty when signed out.
         */
        @JvmStatic
        fun cookie(): String =
            AppController.appContext.getSharedPreferences("BLBL", Context.MODE_PRIVATE).getString("cookie", null)
                ?: System.getProperty("blbl.cookie", "")

        /** One value of the stored cookie, e.g. "bili_jct" (the csrf token) or "DedeUserID". */
        @JvmStatic
        fun cookieValue(name: String): String? =
            cookie().split(';').map { it.trim() }.firstOrNull { it.startsWith("$name=") }?.substringAfter('=')
    }
}
