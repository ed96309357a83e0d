/*
 * Runs NetworkManager calls against a local ApiServer loaded from stubs/apiserver, which is
 * started before each test and stopped after it. Each call takes a NetResultCallback. answer()
 * records whichever of onResponse or onFailure fires and pumps the Robolectric main looper until
 * it has, while data() and code() reduce a BaseResponse to its payload or to its code. Tests set
 * the blbl.cookie system property to choose which account calls succeed, and teardown clears it.
 */
package com.xx.blbl.network

import android.app.Activity
import android.os.Looper
import android.widget.TextView
import apiserver.ApiServer
import com.xx.blbl.model.player.PlayInfoModel
import com.xx.blbl.model.player.WatchingTotalNumberModel
import com.xx.blbl.model.series.EpisodesDetailModel
import com.xx.blbl.model.subtitle.SubtitleLineModel
import com.xx.blbl.model.video.HistoryVideoModel
import com.xx.blbl.model.video.VideoModel
import com.xx.blbl.model.video.VideoPvModel
import com.xx.blbl.model.video.detail.VideoDetailModel
import com.xx.blbl.network.chat.WebSocketEcho
import com.xx.blbl.network.response.Base2Response
import com.xx.blbl.network.response.BaseResponse
import com.xx.blbl.network.response.ChatRoomWrapper
import com.xx.blbl.network.response.CoinStateResponse
import com.xx.blbl.network.response.FavouredResponse
import com.xx.blbl.network.response.HistoryListResponse
import com.xx.blbl.network.response.InteractionEdgeResponse
import com.xx.blbl.network.response.PlayerInfoDataWrapper
import com.xx.blbl.network.response.UserVideoListResponse
import com.xx.blbl.ui.view.exoplayer.PlayerCommentPanel
import java.io.File
import java.io.IOException
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.GlobalContext
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import state.LoginState

@RunWith(RobolectricTestRunner::class)
class NetworkManagerTest {
    private lateinit var server: ApiServer
    /**
     * JUnit makes a new test instance for each test method, so each test gets its own
     * NetworkManager.
     */
    private val network = NetworkManager()

    @Before
    fun start() {
        server = ApiServer.start(File("stubs/apiserver"))
    }

    @After
    fun stop() {
        server.stop()
        // System properties outlive the test instance, so a cookie set by one test would reach the
        // tests after it unless it is cleared here.
        System.clearProperty("blbl.cookie")
    }

    /** Runs the main looper until [done] holds (the stand-in answers on other threads). */
    private fun idleUntil(done: () -> Boolean) {
        // The limit is ten seconds of wall-clock time, because the answers come from real threads
        // and not from looper time. Each pass sleeps 10 ms, then runs whatever those threads
        // posted to the main looper.
        val end = System.currentTimeMillis() + 10_000
        while (!done() && System.currentTimeMillis() < end) {
            Thread.sleep(10)
            shadowOf(Looper.getMainLooper()).idle()
        }
        // The condition is checked again after the loop, so a timeout fails with a message instead
        // of returning an empty result.
        assertTrue("no answer in time", done())
    }

    /** The callback's answer: the result, or the failure; it must come on the main thread. */
    private fun answer(call: (NetResultCallback) -> Unit): Any? {
        var out: Any? = null
        var done = false
        call(object : NetResultCallback {
            override fun onResponse(result: Any?) = finish(result)
            // A failure comes back as the Throwable itself, so callers tell errors from results by
            // their type, as the IOException checks below do.
            override fun onFailure(error: Throwable?) = finish(error)
            fun finish(value: Any?) {
                assertTrue(Looper.myLooper() == Looper.getMainLooper())
                out = value
                done = true
            }
        })
        idleUntil { done }
        return out
    }

    private fun <T> data(call: (NetResultCallback) -> Unit): T {
        // This cast throws ClassCastException if onFailure delivered a Throwable, which fails the
        // test.
        val response = answer(call) as BaseResponse<*>
        // Code 0 means success. The server's message is used as the assertion text, so a failing
        // case shows the reason.
        assertEquals(response.message, 0, response.code)
        @Suppress("UNCHECKED_CAST")
        return response.data as T
    }

    /**
     * Used for calls that are expected to fail, such as -404 for unknown ids or -101 when no
     * cookie is set.
     */
    private fun code(call: (NetResultCallback) -> Unit) = (answer(call) as BaseResponse<*>).code

    @Test
    fun videoDetailPagesAndUnknownIds() {
        // The bvid alone finds aid 101. Further down, aid 999 with no bvid is unknown to the
        // server and gets -404.
        val detail: VideoDetailModel = data { network.getVideoDetail(0, "BV1xx411c7mp", it) }
        assertEquals(101L, detail.view!!.aid)
        assertEquals(listOf(102L, 105L), detail.related!!.map { it.aid })
        assertEquals(listOf(1011L, 1021L), detail.view!!.ugc_season!!.sections!![0].episodes!!.map { it.cid })
        val pages: List<VideoPvModel> = data { network.getVideoPv(101, null, it) }
        assertEquals(listOf(1011L, 1012L), pages.map { it.cid })
        assertEquals(-404, code { network.getVideoDetail(999, null, it) })
        assertEquals(-404, code { network.getPlayerInfo(101, null, 9999, it) })
    }

    @Test
    fun playAddressesFollowQualityAndFormat() {
        // A request for quality 64 returns DASH video streams with ids 64 and then 32.
        val dash: PlayInfoModel = data { network.getVideoPlayInfoWbi(101, null, 1011, 64, 16, 0, it) }
        assertEquals(64, dash.quality)
        assertEquals(listOf(64, 32), dash.dash!!.video!!.map { it.id })
        // The first stream's base_url is fetched with a plain OkHttpClient, and it serves exactly
        // the bytes of media/video.mp4.
        val media = okhttp3.OkHttpClient().newCall(okhttp3.Request.Builder().url(dash.dash!!.video!![0].base_url!!).build()).execute()
        assertEquals(File("stubs/apiserver/media/video.mp4").length(), media.body!!.bytes().size.toLong())
        // Aid 105 asks for quality 80 but the reply comes back at 32, as a single durl entry and
        // no dash block.
        val whole: PlayInfoModel = data { network.getVideoPlayInfo(105, null, 1051, 80, 0, 0, it) }
        assertEquals(32, whole.quality)
        assertEquals(null, whole.dash)
        assertEquals(1, whole.durl!!.size)

        // PGC and season replies put their payload in Base2Response.result, not data, so they go
        // through answer() and are cast by hand.
        val pgc = answer { network.getVideoPlayPgcInfo(0, null, 4002, 0, 80, 16, 0, it) } as Base2Response<*>
        assertEquals(80, (pgc.result as PlayInfoModel).quality)
        val season = answer { network.getVideoEpisodes(null, 4002, it) } as Base2Response<*>
        assertEquals(listOf(1031L, 1041L), (season.result as EpisodesDetailModel).episodes!!.map { it.cid })
        // The call with 77 and no second id is unknown to the server, so the Base2Response carries
        // code -404.
        assertEquals(-404, (answer { network.getVideoEpisodes(77, null, it) } as Base2Response<*>).code)
    }

    @Test
    fun playerInfoSubtitlesWatchingAndInteraction() {
        val info: PlayerInfoDataWrapper = data { network.getPlayerInfoWbi(101, null, 1011, it) }
        val subtitles = info.subtitle!!.subtitles!!
        assertEquals(listOf("zh-CN", "en-US"), subtitles.map { it.lan })
        @Suppress("UNCHECKED_CAST")
        val lines = answer { network.getSubtitle(subtitles[0].subtitle_url, it) } as List<SubtitleLineModel>
        assertEquals(listOf("你好", "再见"), lines.map { it.content })
        // An address the server has no subtitle file for reaches onFailure as an IOException, not
        // as an empty list.
        assertTrue(answer { network.getSubtitle(NetworkManager.baseUrl() + "/bfs/subtitle/1_xx.json", it) } is IOException)

        val watching: WatchingTotalNumberModel = data { network.getWatchingNumber(101, null, 1011, it) }
        assertEquals("1000+", watching.total)

        // The player info for aid 102 carries graph_version 7001. The edge lookup succeeds with
        // that version, and the older version 6000 gets -404.
        val graph: PlayerInfoDataWrapper = data { network.getPlayerInfo(102, null, 1021, it) }
        assertEquals("7001", graph.interaction!!.graph_version)
        val edge: InteractionEdgeResponse = data { network.getInteractionVideoInfo(102, null, "7001", 0, it) }
        assertEquals(listOf(1022L, 1023L), edge.edges!!.questions!![0].choices!!.map { it.cid })
        assertEquals(-404, code { network.getInteractionVideoInfo(102, null, "6000", 0, it) })
    }

    @Test
    fun accountCallsNeedTheCookie() {
        val video = VideoModel(aid = 105)
        // With no cookie, addToView fails through onFailure with a Throwable, while getHistory
        // answers with code -101.
        assertEquals("No cookies", (answer { network.addToView(video, it) } as Throwable).message)
        assertEquals(-101, code { network.getHistory(0, 0, null, 20, it) })
        // SESSDATA on its own is not enough: addToView also asks for the bili_jct csrf value.
        System.setProperty("blbl.cookie", "SESSDATA=s; DedeUserID=7")
        assertEquals("Missing bilibili csrf", (answer { network.addToView(video, it) } as Throwable).message)

        System.setProperty("blbl.cookie", "SESSDATA=s; bili_jct=c1; DedeUserID=7")
        val history: HistoryListResponse = data { network.getHistory(0, 0, null, 20, it) }
        assertEquals(listOf("BV1xx411c7mp", "BV1xx411c7mn", "BV1xx411c7mg"), history.list!!.map(HistoryVideoModel::bvid))
        assertEquals(0, code { network.addToView(video, it) })
        // The same view is added twice. The first call answers 0 and the repeat answers 90003, so
        // the server keeps state within a test.
        assertEquals(90003, code { network.addToView(video, it) })
        assertEquals(-404, code { network.addToView(VideoModel(aid = 999), it) })

        assertEquals(1, data<Int> { network.hasLike(101, null, it) })
        assertEquals(true, data<FavouredResponse> { network.hasCollection(101, null, it) }.favoured)
        // On aid 101 the coin count is 2, and on aid 102 it is 0.
        assertEquals(2, data<CoinStateResponse> { network.hasGiveCoin(101, null, it) }.multiply)
        assertEquals(0, data<CoinStateResponse> { network.hasGiveCoin(102, null, it) }.multiply)
    }

    @Test
    fun uploaderVideosComeInPages() {
        // With a page size of 2 over three videos, page 1 holds 105 and 102 and sets hasMore. Page
        // 2 holds only 101 and clears it.
        val first: UserVideoListResponse = data { network.getUserVideos("9001", 1, 2, it) }
        assertEquals(listOf(105L, 102L), first.list!!.map { it.aid })
        assertTrue(first.hasMore)
        val last: UserVideoListResponse = data { network.getUserVideos("9001", 2, 2, it) }
        assertEquals(listOf(101L), last.list!!.map { it.aid })
        assertTrue(!last.hasMore)
    }

    @Test
    fun zoneInfoReachesLoginState() {
        // No callback is given. The answer lands in the LoginState held by Koin instead, and its
        // zoneInfo is polled until it is non-null.
        network.getZoneInfo(null)
        val state = GlobalContext.get().get<LoginState>()
        idleUntil { state.zoneInfo.value != null }
        assertEquals(listOf(1, 2), state.zoneInfo.value!!.map { it.state })
    }

    @Test
    fun liveAddressAndChatSocket() {
        val live: PlayInfoModel = data { network.getLiveUrl(6001, 150, it) }
        assertEquals(150, live.quality)
        assertEquals(-404, code { network.getLiveUrl(1, 150, it) })
        val room: ChatRoomWrapper = data { network.getLiveChatRoom(6001, it) }
        val host = room.host_list!![0]
        val messages = ArrayList<Any?>()
        // The socket is built from the first host entry's host and wss_port plus the room token.
        // The server then pushes three messages, each reaching onResponse as plain text in the
        // order sent.
        val socket = WebSocketEcho.build("wss://${host.host}:${host.wss_port}/sub", room.token, 6001, 7)
        socket.setOnDmListener(object : NetResultCallback {
            override fun onResponse(result: Any?) { messages.add(result) }
            override fun onFailure(error: Throwable?) { messages.add(error) }
        })
        idleUntil { messages.size == 3 }
        assertEquals(listOf("欢迎来到直播间", "主播好", "666"), messages)
        socket.release()
    }

    @Test
    fun stoppedServerFailsTheCall() {
        // The server is stopped before the call, so the connection fails and the callback gets an
        // IOException.
        server.stop()
        assertTrue(answer { network.getVideoDetail(101, null, it) } is IOException)
    }

    @Test
    fun commentPanelReadsTheStandIn() {
        // A bare Activity hosts the panel, so only the panel's own loading and clicks are
        // exercised.
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        val panel = PlayerCommentPanel(activity)
        activity.setContentView(panel)
        panel.showForVideo(101, "BV1xx411c7mp")
        idleUntil { texts(panel).contains("最赞的评论") }
        val hot = texts(panel)
        // texts() keeps depth-first order, so the lower index means the comment is shown higher in
        // the panel.
        assertTrue(hot.indexOf("最赞的评论") < hot.indexOf("第一条评论"))
        // a root comment's row opens its replies
        var row: android.view.View = find(panel, "最赞的评论")!!
        // The TextView itself has no click listener. Climbing the parents reaches the row view
        // that has one.
        while (!row.hasOnClickListeners()) row = row.parent as android.view.View
        row.performClick()
        // Replies load after the click, and both reply texts must appear in the panel.
        idleUntil { texts(panel).contains("同意") }
        assertTrue(texts(panel).containsAll(listOf("同意", "+1")))
    }

    /**
     * Depth-first search that returns the first TextView whose whole text equals the given text.
     * Views that are neither a TextView nor a ViewGroup are skipped.
     */
    private fun find(view: android.view.View, text: String): android.view.View? = when (view) {
        is TextView -> view.takeIf { it.text.toString() == text }
        is android.view.ViewGroup -> (0 until view.childCount).firstNotNullOfOrNull { find(view.getChildAt(it), text) }
        else -> null
    }

    /**
     * Collects the text of every TextView, including subclasses such as buttons, in depth-first
     * child order.
     */
    private fun texts(view: android.view.View): List<String> = when (view) {
        is TextView -> listOf(view.text.toString())
        is android.view.ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        else -> emptyList()
    }
}
