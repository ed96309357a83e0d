package com.xx.blbl.network

import android.content.Context
import android.os.Handler
import android.os.Looper
import android.util.Log
import android.util.Xml
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.xx.blbl.AppController
import com.xx.blbl.model.ZoneInfoModel
import com.xx.blbl.model.player.PlayInfoModel
import com.xx.blbl.model.player.WatchingTotalNumberModel
import com.xx.blbl.model.series.EpisodesDetailModel
import com.xx.blbl.model.subtitle.SubtitleLineModel
import com.xx.blbl.model.video.VideoModel
import com.xx.blbl.model.video.VideoPvModel
import com.xx.blbl.model.video.detail.VideoDetailModel
import com.xx.blbl.network.response.Base2Response
import com.xx.blbl.network.response.BaseResponse
import com.xx.blbl.network.response.ChatRoomWrapper
import com.xx.blbl.network.response.CoinStateResponse
import com.xx.blbl.network.response.FavouredResponse
import com.xx.blbl.network.response.HistoryListResponse
import com.xx.blbl.network.response.InteractionEdgeResponse
import com.xx.blbl.network.response.PlayerInfoDataWrapper
import com.xx.blbl.network.response.RelationListResponse
import com.xx.blbl.network.response.UserVideoListResponse
import com.xx.blbl.ui.fragment.BaseItemCallback
import danmaku.model.DanmakuItem
import java.io.IOException
import java.io.StringReader
import java.lang.reflect.Type
import okhttp3.Call
import okhttp3.Callback
import okhttp3.FormBody
import okhttp3.HttpUrl.Companion.toHttpUrl
import okhttp3.HttpUrl.Companion.toHttpUrlOrNull
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.Response
import org.koin.core.context.GlobalContext
import org.xmlpull.v1.XmlPullParser
import state.LoginState

/**
 * The API client: each call sends one HTTP request to the base address and answers its callback
 * on the main thread.
 */
class NetworkManager {

    fun getCurrentUA(): String = USER_AGENT

    fun getHistory(max: Long, viewAt: Long, business: String?, ps: Int, callback: NetResultCallback) =
        get("/x/web-interface/history/cursor", mapOf("max" to max, "view_at" to viewAt, "business" to business, "ps" to ps),
            base(HistoryListResponse::class.java), callback)

    /** Needs the cookie and its csrf value (bili_jct); without them it fails before any request. */
    fun addToView(video: VideoModel, callback: NetResultCallback) {
        if (cookie().isEmpty()) return fail(callback, Throwable("No cookies"))
        val csrf = cookieValue("bili_jct")
        if (csrf.isNullOrEmpty()) return fail(callback, Throwable("Missing bilibili csrf"))
        val form = FormBody.Builder().add("aid", video.aid.toString()).add("csrf", csrf).build()
        send(request("/x/v2/history/toview/add", emptyMap()).post(form).build(), base(Any::class.java), callback)
    }

    fun getVideoDetail(aid: Long, bvid: String?, callback: NetResultCallback) =
        get("/x/web-interface/view/detail", ids(aid, bvid), base(VideoDetailModel::class.java), callback)

    fun getPlayerInfoWbi(aid: Long, bvid: String?, cid: Long, callback: NetResultCallback) =
        get("/x/player/wbi/v2", ids(aid, bvid) + ("cid" to cid), base(PlayerInfoDataWrapper::class.java), callback)

    fun getPlayerInfo(aid: Long, bvid: String?, cid: Long, callback: NetResultCallback) =
        get("/x/player/v2", ids(aid, bvid) + ("cid" to cid), base(PlayerInfoDataWrapper::class.java), callback)

    fun getWatchingNumber(aid: Long, bvid: String?, cid: Long, callback: NetResultCallback) =
        get("/x/player/online/total", ids(aid, bvid) + ("cid" to cid), base(WatchingTotalNumberModel::class.java), callback)

    /** A season episode's play addresses: Base2Response<PlayInfoModel>. */
    fun getVideoPlayPgcInfo(aid: Long, bvid: String?, epid: Long, cid: Long, qn: Int, fnval: Int, fourk: Int, callback: NetResultCallback) =
        get("/pgc/player/web/playurl", playQuery(aid, bvid, cid, qn, fnval, fourk) + ("ep_id" to epid),
            TypeToken.getParameterized(Base2Response::class.java, PlayInfoModel::class.java).type, callback)

    fun getVideoPlayInfoWbi(aid: Long, bvid: String?, cid: Long, qn: Int, fnval: Int, fourk: Int, callback: NetResultCallback) =
        get("/x/player/wbi/playurl", playQuery(aid, bvid, cid, qn, fnval, fourk), base(PlayInfoModel::class.java), callback)

    fun getVideoPlayInfo(aid: Long, bvid: String?, cid: Long, qn: Int, fnval: Int, fourk: Int, callback: NetResultCallback) =
        get("/x/player/playurl", playQuery(aid, bvid, cid, qn, fnval, fourk), base(PlayInfoModel::class.java), callback)

    /** A subtitle file (its full address): answers its lines, an ArrayList<SubtitleLineModel>. */
    fun getSubtitle(url: String?, callback: NetResultCallback) {
        val address = url?.toHttpUrlOrNull() ?: return fail(callback, IllegalArgumentException("Bad subtitle address: $url"))
        send(Request.Builder().url(address).header("User-Agent", USER_AGENT).build(),
            SubtitleFile::class.java, callback) { (it as SubtitleFile).body }
    }

    /** A cid's danmaku list, the service's XML form: answers a List<DanmakuItem>. */
    fun getDanmakuList(cid: Long, callback: NetResultCallback) =
        send(request("/x/v1/dm/list.so", mapOf("oid" to cid)).build(), null, callback) { parseDanmaku(it as String) }

    /** The video's pages: BaseResponse<List<VideoPvModel>>. */
    fun getVideoPv(aid: Long, bvid: String?, callback: NetResultCallback) =
        get("/x/player/pagelist", ids(aid, bvid), base(listType(VideoPvModel::class.java)), callback)

    /** A season by its id or one episode's id: Base2Response<EpisodesDetailModel>. */
    fun getVideoEpisodes(sid: Long?, epid: Long?, callback: NetResultCallback) =
        get("/pgc/view/web/season", mapOf("season_id" to sid, "ep_id" to epid),
            TypeToken.getParameterized(Base2Response::class.java, EpisodesDetailModel::class.java).type, callback)

    /** A live room's stream addresses (durl): BaseResponse<PlayInfoModel>. */
    fun getLiveUrl(id: Long, qn: Int, callback: NetResultCallback) =
        get("/room/v1/Room/playUrl", mapOf("cid" to id, "qn" to qn, "platform" to "web"), base(PlayInfoModel::class.java), callback)

    /** A live room's chat server and token: BaseResponse<ChatRoomWrapper>. */
    fun getLiveChatRoom(roomId: Long, callback: NetResultCallback) =
        get("/xlive/web-room/v1/index/getDanmuInfo", mapOf("id" to roomId), base(ChatRoomWrapper::class.java), callback)

    /** One node of an interactive video (edge 0 is its start): BaseResponse<InteractionEdgeResponse>. */
    fun getInteractionVideoInfo(aid: Long, bvid: String?, graphVersion: String, edgeId: Long, callback: NetResultCallback) =
        get("/x/stein/edgeinfo_v2", ids(aid, bvid) + mapOf("graph_version" to graphVersion, "edge_id" to edgeId),
            base(InteractionEdgeResponse::class.java), callback)

    /** BaseResponse<Int>: 1 when the account liked the video. */
    fun hasLike(aid: Long, bvid: String?, callback: NetResultCallback) =
        get("/x/web-interface/archive/has/like", ids(aid, bvid), base(Int::class.javaObjectType), callback)

    /** BaseResponse<FavouredResponse>. */
    fun hasCollection(aid: Long, bvid: String?, callback: NetResultCallback) =
        get("/x/v2/fav/video/favoured", ids(aid, bvid), base(FavouredResponse::class.java), callback)

    /** BaseResponse<CoinStateResponse>. */
    fun hasGiveCoin(aid: Long, bvid: String?, callback: NetResultCallback) =
        get("/x/web-interface/archive/coins", ids(aid, bvid), base(CoinStateResponse::class.java), callback)

    /** One page of an uploader's videos: BaseResponse<UserVideoListResponse>. */
    fun getUserVideos(mid: String, page: Int, pageSize: Int, callback: NetResultCallback) =
        get("/x/space/wbi/arc/search", mapOf("mid" to mid, "pn" to page, "ps" to pageSize),
            base(UserVideoListResponse::class.java), callback)

    /** One page of the users a user follows (type 0) or of the user's followers (type 1): BaseResponse<RelationListResponse>. */
    fun getRelations(type: Int, mid: String, page: Int, pageSize: Int, callback: NetResultCallback) =
        get(if (type == 0) "/x/relation/followings" else "/x/relation/followers", mapOf("vmid" to mid, "pn" to page, "ps" to pageSize),
            base(RelationListResponse::class.java), callback)

    /**
     * Zone info; the answer goes to LoginState.userInfo, which the settings page lists. The row
     * callback takes no answer (the page reads its rows back itself).
     */
    fun getZoneInfo(callback: BaseItemCallback.InfoCallback?) =
        get("/x/web-interface/zone", emptyMap(), base(listType(ZoneInfoModel::class.java)), object : NetResultCallback {
            override fun onResponse(result: Any?) {
                val response = result as BaseResponse<*>
                @Suppress("UNCHECKED_CAST")
                if (response.code == 0) GlobalContext.get().get<LoginState>().zoneInfo.value = response.data as List<ZoneInfoModel>?
            }

            override fun onFailure(error: Throwable?) {
                Log.w("NetworkManager", "zone info failed", error)
            }
        })

    private class SubtitleFile(var body: ArrayList<SubtitleLineModel>? = null)

    /**
     * The danmaku list: an <i> root with one <d> a danmaku, its text the content and its p
     * attribute "time in s,mode,font size,colour,send time,pool,sender hash,id,weight".
     */
    private fun parseDanmaku(xml: String): List<DanmakuItem> {
        val parser = Xml.newPullParser().apply { setInput(StringReader(xml)) }
        val items = ArrayList<DanmakuItem>()
        while (parser.next() != XmlPullParser.END_DOCUMENT) {
            if (parser.eventType != XmlPullParser.START_TAG || parser.name != "d") continue
            val p = parser.getAttributeValue(null, "p").orEmpty().split(',')
            val field = { i: Int -> p.getOrNull(i)?.toIntOrNull() }
            items += DanmakuItem(parser.nextText(), ((p[0].toDoubleOrNull() ?: 0.0) * 1000).toLong(), field(1) ?: DanmakuItem.MODE_SCROLL,
                field(3) ?: DanmakuItem.WHITE, field(8) ?: 0)
        }
        return items
    }

    private fun ids(aid: Long, bvid: String?): Map<String, Any?> =
        mapOf("aid" to aid.takeIf { it > 0 }, "bvid" to bvid?.takeIf { it.isNotEmpty() })

    private fun playQuery(aid: Long, bvid: String?, cid: Long, qn: Int, fnval: Int, fourk: Int): Map<String, Any?> =
        mapOf("avid" to aid.takeIf { it > 0 }, "bvid" to bvid?.takeIf { it.isNotEmpty() }, "cid" to cid,
            "qn" to qn, "fnval" to fnval, "fourk" to fourk, "fnver" to 0)

    private fun base(data: Type): Type = TypeToken.getParameterized(BaseResponse::class.java, data).type

    private fun listType(item: Class<*>): Type = TypeToken.getParameterized(List::class.java, item).type

    /** Parameters whose value is null are left out. */
    private fun request(path: String, query: Map<String, Any?>): Request.Builder {
        val url = (baseUrl() + path).toHttpUrl().newBuilder()
        query.forEach { (name, value) -> if (value != null) url.addQueryParameter(name, value.toString()) }
        val builder = Request.Builder().url(url.build()).header("User-Agent", USER_AGENT)
        cookie().takeIf { it.isNotEmpty() }?.let { builder.header("Cookie", it) }
        return builder
    }

    private fun get(path: String, query: Map<String, Any?>, type: Type, callback: NetResultCallback) =
        send(request(path, query).build(), type, callback)

    /** Parses the answer as [type] (null: the text as it is), then [pick]; hands it to the callback on the main thread. */
    private fun send(request: Request, type: Type?, callback: NetResultCallback, pick: (Any?) -> Any? = { it }) {
        client.newCall(request).enqueue(object : Callback {
            override fun onFailure(call: Call, e: IOException) = fail(callback, e)

            override fun onResponse(call: Call, response: Response) {
                val result = try {
                    response.use {
                        if (!it.isSuccessful) throw IOException("HTTP ${it.code} ${request.url.encodedPath}")
                        pick(if (type == null) it.body!!.string() else gson.fromJson<Any?>(it.body!!.charStream(), type))
                    }
                } catch (e: Exception) {
                    return fail(callback, e)
                }
                mainHandler.post { callback.onResponse(result) }
            }
        })
    }

    private fun fail(callback: NetResultCallback, error: Throwable) {
        mainHandler.post { callback.onFailure(error) }
    }

    companion object {
        internal val client = OkHttpClient()
        private val gson = Gson()
        private val mainHandler = Handler(Looper.getMainLooper())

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
