/*
 * Handles the results of several player network requests for a PlaybackController. The kind number
 * fixed at construction chooses the branch: 0 is a danmaku list, 1 and 2 are play info wrapped in
 * Base2Response or BaseResponse, 3 is player info with subtitles and an interaction graph, 4 is
 * video detail with related videos and owner, and any other kind is a watching total. Each branch
 * writes results into presenter fields, then notifies the fragment behind presenter.fragmentRef.
 * That fragment may be gone, so every access goes through get() with a null check. On failure,
 * only kinds 1, 2 and 4 do anything.
 */
package app.video.callback

import android.text.TextUtils
import android.widget.Toast
import com.xx.blbl.model.player.PlayInfoModel
import com.xx.blbl.model.player.WatchingTotalNumberModel
import com.xx.blbl.model.subtitle.SubtitleInfoModel
import com.xx.blbl.model.video.detail.VideoDetailModel
import com.xx.blbl.network.NetResultCallback
import com.xx.blbl.network.response.Base2Response
import com.xx.blbl.network.response.BaseResponse
import com.xx.blbl.network.response.PlayerInfoDataWrapper
import util.ToastHelper

/**
 * The kind decides which response type the unchecked casts in onResponse expect, so a kind paired
 * with the wrong request throws ClassCastException at the cast.
 */
class VideoDetailCallback(
    val presenter: PlaybackController,
    val kind: Int,
) : NetResultCallback {

    /**
     * Sends the error text both to the fragment and to a short toast; with a null error or
     * message, toString turns the missing message into the text "null".
     */
    private fun onPgcPlayInfoError(error: Throwable?) {
        presenter.fragmentRef.get()
            ?.onVideoLoadError(error?.message.toString())
        val context = presenter.context
        if (context != null) {
            ToastHelper.show(Toast.LENGTH_SHORT, context, error?.message.toString())
        }
    }

    /**
     * Matches the pgc handler, except the toast gets the nullable message directly rather than its
     * string form.
     */
    private fun onWbiPlayInfoError(error: Throwable?) {
        presenter.fragmentRef.get()
            ?.onVideoLoadError(error?.message.toString())
        val context = presenter.context
        if (context != null) {
            ToastHelper.show(Toast.LENGTH_SHORT, context, error?.message)
        }
    }

    private fun onSubtitleError(error: Throwable?) { }

    override fun onResponse(result: Any?) {
        when (kind) {
            0 -> {
                // A null list skips the whole branch; otherwise the danmaku player is initialised
                // first, and only while the fragment is added, before the list is handed over.
                val list = result as List<*>?
                if (list != null) {
                    val fragment = presenter.fragmentRef.get()
                    if (fragment != null && fragment.isAdded()) {
                        fragment.playerView?.initDmPlayer()
                    }
                    presenter.fragmentRef.get()?.onDanmakuLoaded(list)
                }
            }

            1 -> {
                // The play info is stored and announced whenever it is present, even when the code
                // is non-zero; the error block below runs independently of it.
                val full = result as Base2Response<*>?
                val playInfoData = full?.result as PlayInfoModel?
                if (playInfoData != null) {
                    presenter.playInfo = playInfoData
                    presenter.onPlayInfoLoaded(playInfoData)
                }
                // A null response or non-zero code shows a fixed string resource unless the player
                // is silent, and reports the response message to the fragment either way.
                if (full == null || full.code != 0) {
                    if (!presenter.playerSettings.silent) {
                        val context = presenter.context
                        if (context != null) {
                            ToastHelper.show(Toast.LENGTH_SHORT, context, context.getString(2131886494))
                        }
                    }
                    presenter.fragmentRef.get()?.onVideoLoadError(full?.message.toString())
                }
            }

            2 -> {
                val full = result as BaseResponse<*>?
                val data = full?.data as PlayInfoModel?
                if (data != null) {
                    // Play info without a DASH video track is not stored; the play URL is
                    // requested instead.
                    val fallback = data.dash?.video == null
                    if (fallback) {
                        PlaybackController.requestPlayUrl(presenter)
                    } else {
                        presenter.playInfo = data
                        presenter.onPlayInfoLoaded(data)
                    }
                }

                // A missing payload or a non-zero code triggers the play URL request, once.
                if (data == null) PlaybackController.requestPlayUrl(presenter)
                // For example, code -404 with data that has a DASH video: the info was already
                // loaded above, so the play URL is requested in addition and the server message is
                // toasted.
                if (full == null || full.code != 0) {
                    if (!presenter.playerSettings.silent) {
                        val context = presenter.context
                        if (context != null) {
                            ToastHelper.show(Toast.LENGTH_SHORT, context, full?.message.toString())
                        }
                    }
                    if (data?.dash?.video != null) PlaybackController.requestPlayUrl(presenter)
                }
            }

            3 -> {
                val full = result as BaseResponse<*>?
                val playerInfo = full?.data as PlayerInfoDataWrapper?
                val subtitleBlock = playerInfo?.subtitle
                val list = subtitleBlock?.subtitles
                // A missing subtitle block, a null list and an empty list all lead to
                // onContentReady(false), and no subtitle state is changed.
                if (list == null || list.isEmpty()) {
                    presenter.fragmentRef.get()
                        ?.onContentReady(false)
                } else {
                    presenter.subtitles = list
                    // Index 0 picks the first track when subtitles are shown; list.size, one past
                    // the last track, is used when hidden, e.g. three tracks hidden gives index 3.
                    presenter.subtitleIndex = if (presenter.showSubtitle) 0 else list.size
                    presenter.fragmentRef.get()?.onSubtitles(list as ArrayList<SubtitleInfoModel>)
                    presenter.fragmentRef.get()?.let { fragment ->
                        if (fragment.isAdded()) {
                            fragment.playerView?.selectSubtitle(presenter.subtitleIndex)
                        }
                    }
                    // Runs after subtitleIndex is set, so loading sees the chosen index.
                    presenter.loadSubtitle()
                }

                val interactionBlock = playerInfo?.interaction
                // Interaction data with a non-empty graph_version sets the loading flag, stores
                // the version, sends message 5 through the messenger and then requests the
                // interaction.
                if (interactionBlock != null && interactionBlock.graph_version != "") {
                    presenter.isLoading = true
                    presenter.graphVersion = interactionBlock.graph_version
                    presenter.fragmentRef.get()?.let { fragment ->
                        fragment.messenger?.send(5, 0L)
                    }
                    PlaybackController.requestInteraction(presenter)
                }

                // On a null response or non-zero code, player info is fetched again through a kind
                // 2 PlayInfoCallback, but only if a video model exists.
                if (full == null || full.code != 0) {
                    presenter.videoModel?.let {
                        presenter.networkManager.getPlayerInfo(
                            it.aid, it.bvid, it.cid,
                            PlayInfoCallback(presenter, 2)
                        )
                    }
                }
            }

            // A null detail skips everything below and reports no series, as a failure does.
            4 -> {
                val full = result as BaseResponse<*>?
                val detail = full?.data as VideoDetailModel?
                detail?.let { data ->
                    var showOwnerInfo = true
                    // A null related list leaves series state untouched; an empty list reports no
                    // series; a non-empty one replaces the playlist and refills the related
                    // adapter.
                    val related = data.related
                    if (related != null) {
                        if (related.isNotEmpty()) {
                            presenter.playlist = related
                            val fragment = presenter.fragmentRef.get()
                            if (fragment != null && fragment.isAdded()) {
                                // The adapter is refilled from the fragment's playbackController
                                // playlist, not from related directly.
                                val list = fragment.playbackController.playlist
                                if (list != null) {
                                    val adapter = fragment.relatedAdapter
                                    if (adapter != null) {
                                        adapter.items.clear()
                                        adapter.items.addAll(list)
                                        adapter.notifyDataSetChanged()
                                    }
                                }
                            }
                            presenter.fragmentRef.get()?.onSeriesLoaded(true)
                        } else {
                            presenter.fragmentRef.get()?.onSeriesLoaded(false)
                        }
                    }

                    data.view?.let { view ->
                        val ugcSeason = view.ugc_season
                        // The season is stored only when it has at least one section, so an empty
                        // season leaves the earlier value in place.
                        if (ugcSeason != null && !ugcSeason.sections.isNullOrEmpty()) {
                            presenter.seriesModel = ugcSeason
                        }
                        presenter.videoModel?.let { video ->
                            val owner = view.owner
                            // The owner is copied only when it has a non-empty mid, so a blank
                            // owner never overwrites a known one.
                            if (owner != null && !TextUtils.isEmpty(owner.mid)) {
                                video.owner = owner
                            }
                        }
                        // Unlike the owner, stat, pubdate and desc are overwritten without checks,
                        // even with null.
                        presenter.videoModel?.stat = view.stat
                        presenter.videoModel?.pubdate = view.pubdate
                        presenter.videoModel?.desc = view.desc
                        // Source type 0 shows video info; every other source type shows season
                        // info.
                        if (presenter.sourceType == 0) {
                            presenter.fragmentRef.get()?.showVideoInfo()
                        } else {
                            presenter.fragmentRef.get()?.showSeasonInfo()
                        }
                        presenter.fragmentRef.get()?.let { fragment ->
                            // Source type 2 always shows the owner info; others need an owner with a mid
                            if (presenter.sourceType != 2) {
                                if (presenter.videoModel?.owner != null) {
                                    if (TextUtils.isEmpty(presenter.videoModel?.owner?.mid)) {
                                        showOwnerInfo = false
                                    }
                                } else {
                                    showOwnerInfo = false
                                }
                            }
                            // The player view is touched only while the fragment is added.
                            if (fragment.isAdded()) {
                                fragment.playerView?.setShowHideOwnerInfo(showOwnerInfo)
                            }
                        }
                    }
                } ?: presenter.fragmentRef.get()?.onSeriesLoaded(false)
            }

            else -> {
                // A present total is stored as sessionId and the fragment is told the session is
                // ready; a missing total changes nothing.
                val full = result as BaseResponse<*>?
                (full?.data as WatchingTotalNumberModel?)?.total?.let {
                    presenter.sessionId = it
                    presenter.fragmentRef.get()?.onSessionReady()
                }
            }
        }
    }

    override fun onFailure(error: Throwable?) {
        when (kind) {
            1 -> onPgcPlayInfoError(error)
            2 -> onWbiPlayInfoError(error)

            4 -> {
                presenter.fragmentRef.get()?.onSeriesLoaded(false)
            }
        }
    }
}
