/*
 * Drives VideoPlayerFragment on a Robolectric MainActivity against the local ApiServer, whose
 * answers come from stubs/apiserver, and lets PlayerStandIns advance the player. Each test calls
 * open(). It builds the activity, passes the model and start progress in the fragment arguments,
 * drains the main looper so the fragment transaction runs, and only then hands the player a
 * surface. until() then advances player and network in 10 ms steps until a condition holds, and
 * key() sends a full key press and drains the looper. Tests that depend on settings write the
 * "BLBL" shared preferences with commit() before open(), so the page is created with them already
 * in place.
 */
package com.xx.blbl.ui.fragment

import android.os.Bundle
import android.os.Looper
import android.view.KeyEvent
import android.view.View
import android.widget.TextView
import androidx.media3.common.Player
import androidx.recyclerview.widget.RecyclerView
import org.robolectric.RuntimeEnvironment
import apiserver.ApiServer
import com.xx.blbl.R
import com.xx.blbl.network.NetworkManager
import com.xx.blbl.launch.PlayerStandIns
import com.xx.blbl.model.player.PlayInfoModel
import com.xx.blbl.model.player.VideoSegmentModel
import com.xx.blbl.model.video.VideoModel
import com.xx.blbl.ui.MainActivity
import danmaku.model.DanmakuItem
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import java.io.File

/** The player page on MainActivity against the API stand-in, with the codec stand-ins. */
@RunWith(RobolectricTestRunner::class)
class VideoPlayerFragmentTest {
    /**
     * Started in start() and stopped in stop() for every test, so served state such as the
     * watch-later list does not carry from one test to the next.
     */
    private lateinit var server: ApiServer
    private lateinit var activity: MainActivity
    private lateinit var page: VideoPlayerFragment
    /**
     * A getter, not a stored value: each use reads page.playbackController again, so it follows
     * whatever controller the page has at that moment.
     */
    private val c get() = page.playbackController
    /**
     * Throws NullPointerException until the page has built its player, so it is read only after
     * open().
     */
    private val player get() = page.player!!

    @Before
    fun start() {
        // Besides serving HTTP and the chat socket, ApiServer.start sets the blbl.baseUrl and
        // trust-store system properties to this server, and it runs here ahead of any open().
        server = ApiServer.start(File("stubs/apiserver"))
        PlayerStandIns.installDecoders()
    }

    @After
    fun stop() = server.stop()

    private fun open(model: VideoModel, progress: Long = 0L) {
        // setup() takes the activity through create, start and resume, so it can host the fragment
        // right away.
        activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        page = VideoPlayerFragment()
        page.arguments = Bundle().apply {
            putSerializable("model", model)
            putLong("progress", progress)
        }
        activity.showFragment(page, "videoPlayer")
        // showFragment only queues the transaction; idling the main looper runs it, so the page's
        // views and player exist before the surface is given.
        shadowOf(Looper.getMainLooper()).idle()
        // The surface is handed over only after the looper has run, when page.player has been set;
        // giveSurface takes the player as a nullable value.
        PlayerStandIns.giveSurface(page.player)
    }

    /** Runs the player and the network answers until [check] holds (at most 10 s of app time). */
    private fun until(what: String, check: () -> Boolean) {
        var steps = 0
        // steps++ < 1000 compares before counting, so there are at most 1000 runs of 10 ms, and
        // the loop stops as soon as check() holds.
        while (!check() && steps++ < 1000) PlayerStandIns.run(10)
        // check() is called once more for the assertion, so a check with side effects, like the
        // one that itself runs 100 ms, runs one extra time; the what text names the condition that
        // failed.
        assertTrue(what, check())
    }

    /**
     * Throws if the id is not in the activity's views, since the result of findViewById is read
     * directly.
     */
    private fun text(id: Int) = activity.findViewById<TextView>(id).text.toString()

    private fun key(code: Int) {
        activity.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_DOWN, code))
        activity.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_UP, code))
        // Draining the looper lets whatever the key press posted run before the caller asserts.
        shadowOf(Looper.getMainLooper()).idle()
    }

    @Test
    fun playsTheStandInsVideoFromTheGivenProgress() {
        open(VideoModel(aid = 101), progress = 1000L)
        var startedAt = -1L
        // Added after open(), so only the first change to playing is recorded; startedAt stays -1
        // if playback never starts, which fails the range check below.
        player.addListener(object : Player.Listener {
            override fun onIsPlayingChanged(isPlaying: Boolean) {
                if (isPlaying && startedAt < 0) startedAt = player.currentPosition
            }
        })
        until("ended") { player.playbackState == Player.STATE_ENDED }

        // The page list gave the first page (at its end the season's next episode may follow); the
        // detail, owner, related list, watching count and subtitle names came in
        assertTrue(c.videoModel!!.cid in listOf(1011L, 1021L))
        assertNull(player.playerError)
        // The page was given 1000 ms of progress; the range allows up to 100 ms of playback before
        // isPlaying is first reported.
        assertTrue("started at $startedAt", startedAt in 1000L..1100L)
        assertTrue(page.relatedAdapter!!.items.isNotEmpty())
        val status = text(R.id.textPlayerStatus)
        // AVC is expected because every DASH video track that ApiServer.playInfo returns has the
        // codecs value avc1.42C00D.
        assertTrue(status, status.contains("人在看") && status.contains("AVC"))
        assertTrue(text(R.id.textPlayerInfo).contains("演示UP主"))
    }

    @Test
    fun playsASeasonFromItsRedirect() {
        // The redirect names season 3001 (ss3001); ApiServer.season matches it by season_id and
        // gives each episode the cid of its video's first page.
        open(VideoModel(redirect_url = "https://www.example.com/bangumi/play/ss3001"))
        until("playing") { player.isPlaying }
        // 1031 is the cid of the season's first episode, and the title and info lines show the
        // season title and that episode's title.
        assertEquals(1031L, c.videoModel!!.cid)
        assertEquals("演示番剧", text(R.id.textPlayerTitle))
        assertEquals("第1话", text(R.id.textPlayerInfo))
    }

    @Test
    fun keysAndPlaylistCardsMoveToTheNextAndPreviousVideo() {
        // Only the keys move on: the end of a video does not, so no late answer refills the list
        RuntimeEnvironment.getApplication().getSharedPreferences("BLBL", 0).edit().putInt("continuationPlayType", 3).commit()
        open(VideoModel(aid = 101))
        // The cid's danmaku list reaches the layer (top and bottom ones are off by default)
        val layer = page.playerView!!.dmLayer
        // All three must hold in one check: playback, the loaded series, and the opening danmaku
        // among the layer's visible items.
        until("season loaded") { player.isPlaying && c.seriesModel != null && layer.visibleItems().any { it.text == "开场弹幕" } }
        assertEquals(5, page.danmakuItems.size)
        // MEDIA_NEXT takes the season's next episode, video 102, which the next check waits for
        // together with its interaction info.
        key(KeyEvent.KEYCODE_MEDIA_NEXT)
        // The season's next episode is interactive: its choices are asked for; its cid has no danmaku
        until("next episode") { c.videoModel!!.aid == 102L && player.isPlaying && page.interactionController!!.info != null }
        // Waited for separately, since the new cid's danmaku come in their own request and
        // ApiServer.danmakuList answers an empty list for a cid with no entries.
        until("no danmaku") { page.danmakuItems.isEmpty() }
        key(KeyEvent.KEYCODE_MEDIA_PREVIOUS)
        // MEDIA_PREVIOUS goes back to cid 1011, and its five danmaku items load again.
        until("previous episode") { c.videoModel!!.cid == 1011L && player.isPlaying && page.danmakuItems.size == 5 }
        key(KeyEvent.KEYCODE_MENU)
        // 2 is the panel kind that MENU opens; the buttonSeries click in the controls test expects
        // the same value.
        assertEquals(2, page.panelKind)
        // A related card that is a season gets the season's address
        until("answers in") {
            // Passes only when no OkHttp call was running both before and after a further 100 ms
            // of player and network time, so the playlist set next is not overwritten by an answer
            // still under way.
            val quiet = NetworkManager.client.dispatcher.runningCallsCount() == 0
            PlayerStandIns.run(100)
            quiet && NetworkManager.client.dispatcher.runningCallsCount() == 0
        }
        // A single card that carries only epid 4001, with no aid or cid.
        c.playlist = mutableListOf(VideoModel(epid = 4001))
        // The adapter's list is replaced by hand with the same card, so the panel's first row
        // shows it.
        page.relatedAdapter!!.items.apply { clear(); addAll(c.playlist!!) }
        key(KeyEvent.KEYCODE_BACK)
        // BACK closes the side panel that MENU opened.
        assertEquals(View.GONE, activity.findViewById<View>(R.id.panelSide).visibility)
        // Settings button 1 shows the panel again; once the looper has run, its first child row is
        // the epid 4001 card.
        page.settingsListener.onButtonClick(1)
        shadowOf(Looper.getMainLooper()).idle()
        activity.findViewById<RecyclerView>(R.id.recyclerPanel).getChildAt(0).performClick()
        // ApiServer.season finds the season whose episodes include id 4001 and gives cid 1031, the
        // same cid the ss3001 redirect plays first.
        until("season card") { c.videoModel!!.cid == 1031L && player.isPlaying }
    }

    @Test
    fun controlsChangeTheStreamAndOpenTheDialogsAndPanels() {
        // A non-empty SESSDATA makes ApiServer treat each call as signed in, and bili_jct c1 is
        // the value its csrf check compares against.
        RuntimeEnvironment.getApplication().getSharedPreferences("BLBL", 0).edit()
            .putString("cookie", "SESSDATA=x; bili_jct=c1; DedeUserID=7").putInt("continuationPlayType", 3).commit()
        open(VideoModel(aid = 101))
        // Two subtitles are expected for this cid in the player info answer.
        until("subtitles listed") { player.isPlaying && page.playerView!!.settingView!!.subtitles.size == 2 }
        val listener = page.playerView!!.settingChangeListener!!
        // Index 0 of the resolutions; ApiServer.playInfo answers with the best listed quality at
        // or below the asked qn, and the player is expected to reach quality 64.
        listener.onResolutionChange(0)
        until("720P") { c.playInfo?.quality == 64 && player.isPlaying }
        // Subtitle index 1 is the English one; seeking to 0 brings playback back to where the
        // expected line "Hello" shows.
        listener.onSubtitleChange(1)
        player.seekTo(0)
        until("English line") { text(R.id.textSubtitle) == "Hello" }
        // The status names the playing track's codec, not the preferred one the stand-in lacks
        listener.onVideoCodecChange(3)
        // The status keeps the 720P label from the resolution change and names AVC, since every
        // video track ApiServer offers is avc1.
        assertTrue(text(R.id.textPlayerStatus), text(R.id.textPlayerStatus).startsWith("720P · AVC"))
        activity.findViewById<View>(R.id.buttonActions).performClick()
        // The actions button opens a dialog, and ShadowDialog.getLatestDialog reaches it without a
        // reference from the page.
        val dialog = ShadowDialog.getLatestDialog()
        // The labels change only after the like and favourite state answers arrive, and ApiServer
        // gives those only to the signed-in cookie set above.
        until("action states") {
            dialog.findViewById<TextView>(R.id.buttonActionLike).text == "已点赞" &&
                dialog.findViewById<TextView>(R.id.buttonActionFavourite).text == "已收藏"
        }
        dialog.dismiss()
        activity.findViewById<View>(R.id.buttonSeries).performClick()
        // The series button opens the same panel kind as MENU.
        assertEquals(2, page.panelKind)
    }

    @Test
    fun playerEventsFollowPlayPauseAndErrors() {
        open(VideoModel(aid = 105))
        val view = page.playerView!!
        until("playing") { player.isPlaying }
        // While playing, the view keeps the screen on and the danmaku layer runs.
        assertTrue(view.keepScreenOn && view.dmLayer.isPlaying)
        // The player settings' controls are off by default
        val optional = listOf(R.id.buttonRewind, R.id.buttonForward, R.id.buttonPrevious, R.id.buttonNext, R.id.buttonDanmaku,
            R.id.bottomProgress, R.id.textPlayerDebug)
        // No "BLBL" preferences are written in this test, so each of these controls is expected to
        // be hidden.
        assertTrue(optional.all { activity.findViewById<View>(it).visibility == View.GONE })
        // The play-state text is hidden while playing and shows 已暂停 once paused.
        assertEquals(View.GONE, activity.findViewById<View>(R.id.textPlayState).visibility)
        player.pause()
        // Both are polled, since they follow the pause through the player's events.
        until("paused") { !view.keepScreenOn && !view.dmLayer.isPlaying }
        assertEquals("已暂停", text(R.id.textPlayState))
        c.videoTracks = null
        // The test expects media/none.mp4 to be absent: ApiServer.handle answers 404 for a media
        // name with no file, and the failed load is expected to end in a Source error toast.
        c.segments = arrayListOf(VideoSegmentModel(url = server.baseUrl + "/media/none.mp4"))
        page.updatePlayInfo(PlayInfoModel())
        until("error toast") { ShadowToast.showedToast("Source error") }
    }

    @Test
    fun playerSettingsShowTheirControls() {
        RuntimeEnvironment.getApplication().getSharedPreferences("BLBL", 0).edit().putBoolean("showFfRe", true)
            .putBoolean("showNextPrevious", true).putBoolean("showDmSwitch", true).putBoolean("showBottomProgressBar", true)
            .putBoolean("showDebug", true).putInt("ffSeekSecond", 5).putInt("subtitleTextSize", 60).putInt("continuationPlayType", 3).commit()
        open(VideoModel(aid = 101))
        // The debug line is expected to start with the playing track's codec, which ApiServer
        // gives as avc1.
        until("debug line") { player.isPlaying && c.seriesModel != null && text(R.id.textPlayerDebug).startsWith("avc1") }
        assertTrue(text(R.id.textPlayerDebug), text(R.id.textPlayerDebug).contains("160x90 · 1080P · 192K"))
        val width = activity.resources.displayMetrics.widthPixels
        // The subtitle size scales with screen width against 1920: a setting of 60 gives 60 px on
        // a 1920-px screen and 30 px on a 960-px one.
        assertEquals(60f * width / 1920, activity.findViewById<TextView>(R.id.textSubtitle).textSize)
        // The bottom bar shows only with the controls hidden
        val bar = activity.findViewById<View>(R.id.bottomProgress)
        // With the controller hidden at start, the bottom progress bar shows.
        assertEquals(View.VISIBLE, bar.visibility)
        page.playerView!!.showController()
        // Showing the controller hides the bar.
        until("bar hidden") { bar.visibility == View.GONE }
        // Seeks stay within the video
        player.pause()
        player.seekTo(1000)
        activity.findViewById<View>(R.id.buttonRewind).performClick()
        // ffSeekSecond is 5, so rewinding from 1000 ms would reach -4000 ms; the position is
        // expected to be held at 0.
        assertEquals(0L, player.currentPosition)
        // From 0, the 5 s forward step is expected to reach the end, where the position is held.
        activity.findViewById<View>(R.id.buttonForward).performClick()
        // The player puts a seek to the end 1 ms before it
        assertTrue(player.currentPosition in player.duration - 1..player.duration)
        activity.findViewById<View>(R.id.buttonDanmaku).performClick()
        // The danmaku button hides the layer and its label becomes 弹幕：关.
        assertEquals(listOf(View.GONE, "弹幕：关"), listOf(page.playerView!!.dmLayer.visibility, text(R.id.buttonDanmaku)))
        activity.findViewById<View>(R.id.buttonNext).performClick()
        // The next button, shown because showNextPrevious is set, moves on to video 102.
        until("next episode") { c.videoModel!!.aid == 102L && player.isPlaying }
    }

    @Test
    fun danmakuSettingsReachTheLayer() {
        RuntimeEnvironment.getApplication().getSharedPreferences("BLBL", 0).edit().putInt("dmSwitch", 0).putFloat("dmAlpha", 0.5f)
            .putInt("dmTextSize", 60).putInt("dmScreenArea", 0).putInt("dmSpeed", 9).putBoolean("dmAllowTop", true)
            .putInt("dmFilterWeight", 5).commit()
        // dmSwitch is 0, so the layer starts hidden.
        open(VideoModel(aid = 105))
        val layer = page.playerView!!.dmLayer
        assertEquals(View.GONE, layer.visibility)
        // Each preference maps to one layer value: dmAlpha 0.5 to alpha 0.5, dmTextSize 60 to
        // scale 1.5 and dmScreenArea 0 to one eighth of the screen; colorful is expected off.
        assertEquals(listOf(0.5f, 1.5f, 1 / 8f, false), listOf(layer.config.alpha, layer.config.textSizeScale, layer.config.screenPart, layer.colorful))
        // dmSpeed 9 gives 8000 × 5 / 9 in Long arithmetic, so 40000 / 9 = 4444 ms per scroll.
        assertEquals(8000L * 5 / 9, layer.scrollMs)
        val items = listOf(DanmakuItem("top", mode = 5, weight = 6), DanmakuItem("bottom", mode = 4, weight = 6),
            DanmakuItem("low", weight = 4), DanmakuItem("level", weight = 5), DanmakuItem("chat"))
        // With dmFilterWeight 5, weight 4 is dropped and weight 5 kept; top stays because
        // dmAllowTop is set, and bottom is dropped even at weight 6.
        assertEquals(listOf("top", "level", "chat"), items.filter(layer.filter).map { it.text })
        // Level 12 (关) hides no weight
        c.dmFilterWeight = 12
        assertEquals(listOf("top", "low", "level", "chat"), items.filter(layer.filter).map { it.text })
    }

    @Test
    fun playsALiveRoomWithItsChatAndQualities() {
        // The redirect names room 6001; ApiServer looks the room up by the cid parameter for play
        // addresses and by id for the chat token.
        open(VideoModel(aid = 6001, redirect_url = "http://live.local/6001"))
        // Three chat lines are expected, sent over the WSS chat socket once the token is accepted.
        until("chat shown") { player.isPlaying && page.playerView!!.dmLayer.visibleItems().size == 3 }
        assertEquals(listOf("流畅", "高清", "原画"), page.playerView!!.settingView!!.liveQualities)
        page.playerView!!.settingChangeListener!!.onLiveQualityChange(0)
        // ApiServer.livePlayUrl keeps an asked qn only if the room lists it and otherwise picks
        // the room's highest, so index 0 (流畅) is expected to be quality 80.
        until("fluent stream") { c.playInfo?.quality == 80 && player.isPlaying }
        // For a live room the status is expected to be just the quality name.
        assertEquals("流畅", text(R.id.textPlayerStatus))
    }
}
