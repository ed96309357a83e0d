/*
 * Opens screens from a Context by building a fragment, putting its arguments in a Bundle and
 * passing both to MainActivity.showFragment with a tag. Each method acts only when it can reach a
 * MainActivity and otherwise returns without effect. Video and history entries read the
 * showVideoDetail flag from the lazily fetched LoginState to choose between the detail fragment
 * and direct playback. History entries first inspect their URI to detect season pages and live
 * hosts.
 */
package C5

import android.content.Context
import android.content.ContextWrapper
import android.os.Bundle
import android.text.TextUtils
import com.xx.blbl.model.video.HistoryVideoModel
import com.xx.blbl.model.video.VideoModel
import com.xx.blbl.ui.MainActivity
import com.xx.blbl.ui.fragment.VideoPlayerFragment
import com.xx.blbl.ui.fragment.detail.SeriesDetailFragment
import com.xx.blbl.ui.fragment.detail.UserSpaceFragment
import com.xx.blbl.ui.fragment.detail.VideoDetailFragment
import com.xx.blbl.ui.fragment.user.FollowingFollowerFragment
import java.io.Serializable
import java.net.URL
import java.util.ArrayList
import org.koin.core.component.KoinComponent
import state.LoginState

/** 视频相关导航助手，封装了打开视频详情、列表以及各类空间的逻辑 */
object VideoNavigator : KoinComponent {
    /**
     * Resolved from Koin on first access and then reused; the synchronized mode means concurrent
     * first callers share one instance.
     */
    @JvmField
    val settingsLazy = lazy(LazyThreadSafetyMode.SYNCHRONIZED) { getKoin().get<LoginState>() }

    /** 带列表打开视频 */
    fun openVideoWithList(context: Context, video: VideoModel, list: List<VideoModel>, isSeries: Boolean) {
        // Any context other than MainActivity is silently ignored, including a wrapper around one,
        // unlike openFollowingList and openUserSpace.
        when (context) {
            is MainActivity -> {
                // The detail page is shown first only when the showVideoDetail setting is on and
                // the caller passes isSeries; otherwise playback starts through
                // NormalEntryResumeHelper.
                val showVideoDetail = settingsLazy.value.showVideoDetail
                if (showVideoDetail && isSeries) {
                    val navFragment = VideoDetailFragment()
                    val args = Bundle()
                    args.putSerializable("model", video)
                    // The caller must pass a Serializable List implementation such as ArrayList,
                    // or this cast throws ClassCastException.
                    args.putSerializable("list", list as Serializable)
                    navFragment.arguments = args
                    context.showFragment(navFragment, "videoDetail")
                } else {
                    NormalEntryResumeHelper.start(context,video,list)
                }
            }
        }


    }

    /** 普通打开视频 */
    fun openVideoDetail(context: Context, video: VideoModel, isSeries: Boolean) {
        when (context) {
            is MainActivity -> {
                val showVideoDetail = settingsLazy.value.showVideoDetail
                if (showVideoDetail && isSeries) {
                    val navFragment = VideoDetailFragment()
                    val args = Bundle()
                    args.putSerializable("model", video)
                    navFragment.arguments = args
                    context.showFragment(navFragment, "videoDetail")
                } else {
                    // Unlike openVideoWithList, playback starts with a null list, so no
                    // surrounding entries are passed on.
                    NormalEntryResumeHelper.start(context,video,null)
                }
            }
        }
    }


    /** 关注/关注的人列表 */
    fun openFollowingList(type: Int, context: Context, mid: String?) {
        // Unwraps only one ContextWrapper level: a wrapper whose base context is itself another
        // wrapper makes the method return.
        val mainContext = when (context) {
            is MainActivity -> context
            is ContextWrapper -> context.baseContext as? MainActivity ?: return
            else -> return
        }
        if (mainContext is MainActivity) {
            val navFragment = FollowingFollowerFragment()
            val args = Bundle()
            // A null mid is stored as an empty string, so the fragment always finds the key.
            args.putString("userId", mid ?: "")
            args.putInt("type", type)
            navFragment.arguments = args
            mainContext.showFragment(navFragment, "followingFollowerUser")
        }
    }

    /** 智能打开历史记录 */
    fun openHistoryItem(context: Context, video: HistoryVideoModel) {
        if (context is MainActivity) {
            var isLive = false
            val uri = video.uri
            if (!TextUtils.isEmpty(uri)) {
                try {
                    val parsedUrl = URL(uri)
                    val path = parsedUrl.path
                    val segments = path.split("/")
                    // Only the final path segment is examined; for example, a path
                    // /bangumi/play/ss123 gives ss123.
                    val lastSegment = segments.last()
                    // 路径以 ss 开头时按番剧打开
                    if (lastSegment.startsWith("ss")) {
                        // Turns ss123 into 123; a remainder that is not a number throws
                        // NumberFormatException, which the catch below absorbs, and the item then
                        // opens as an ordinary video.
                        val seasonId = lastSegment.replace("ss", "").toLong()
                        context.showFragment(
                            SeriesDetailFragment().apply {
                                arguments = Bundle().apply {
                                    putLong("seasonId", seasonId)
                                    putSerializable("title", video.title)
                                }
                            }, "seriesDetail"
                        )
                        return
                    }
                    // Reached only for non-season URIs; a host starting with live forces the
                    // player branch whatever the setting. A malformed URI leaves isLive false.
                    isLive = parsedUrl.host.startsWith("live")
                } catch (exception: Exception) {
                    exception.printStackTrace()
                }
            }
            val showVideoDetail = settingsLazy.value.showVideoDetail
            if (showVideoDetail && !isLive) {
                context.showFragment(VideoDetailFragment().apply {
                    arguments = Bundle().apply {
                        putSerializable("model", HistoryVideoConverter.toVideoModel(video))
                    }
                }, "videoDetail")
            } else {
                context.showFragment(VideoPlayerFragment().apply {
                    arguments = Bundle().apply {
                        putSerializable("model", HistoryVideoConverter.toVideoModel(video))
                        // Saved progress is scaled by 1000 before being passed, so 90 becomes
                        // 90000.
                        putLong("progress", video.progress * 1000L)
                    }
                }, "videoPlayer")
            }

        }


    }

    /** 带列表上下文的历史记录打开 */
    fun openHistoryItemWithList(context: Context, video: HistoryVideoModel, list: ArrayList<HistoryVideoModel>) {
        // Same URI handling as openHistoryItem; the difference is that the converted list is
        // passed in both branches, and the player gets no progress value.
        if (context is MainActivity) {
            var isLive = false
            val uri = video.uri
            if (!TextUtils.isEmpty(uri)) {
                try {
                    val parsedUrl = URL(uri)
                    val path = parsedUrl.path
                    val segments = path.split("/")
                    val lastSegment = segments.last()
                    // 路径以 ss 开头时按番剧打开
                    if (lastSegment.startsWith("ss")) {
                        val seasonId = lastSegment.replace("ss", "").toLong()
                        context.showFragment(
                            SeriesDetailFragment().apply {
                                arguments = Bundle().apply {
                                    putLong("seasonId", seasonId)
                                    putSerializable("title", video.title)
                                }
                            }, "seriesDetail"
                        )
                        return
                    }
                    isLive = parsedUrl.host.startsWith("live")
                } catch (exception: Exception) {
                    exception.printStackTrace()
                }
            }
            val showVideoDetail = settingsLazy.value.showVideoDetail
            if (showVideoDetail && !isLive) {
                context.showFragment(VideoDetailFragment().apply {
                    arguments = Bundle().apply {
                        val videoModel = HistoryVideoConverter.toVideoModel(video)
                        // The whole history list is converted again in each branch, so conversion
                        // cost grows with list size on every open.
                        val videoModels = HistoryVideoConverter.toVideoModels(list)
                        putSerializable("model", videoModel)
                        putSerializable("list", videoModels)
                    }
                }, "videoDetail")
            } else {
                context.showFragment(VideoPlayerFragment().apply {
                    arguments = Bundle().apply {
                        val videoModel = HistoryVideoConverter.toVideoModel(video)
                        val videoModels = HistoryVideoConverter.toVideoModels(list)
                        putSerializable("model", videoModel)
                        putSerializable("list", videoModels)
                    }
                }, "videoPlayer")
            }

        }


    }

    /** 打开番剧详情 */
    fun openSeriesDetail(context: Context, seasonId: Long?, episodeId: Long?, title: String) {
        if (context is MainActivity) {

            context.showFragment(SeriesDetailFragment().apply {
                arguments = Bundle().apply {
                    // A null seasonId throws NullPointerException here, so callers must supply one
                    // despite the nullable type.
                    putLong("seasonId", seasonId!!)
                    // The episodeId key is left out entirely when it is null, so the fragment has
                    // to check whether the key is present.
                    if (episodeId != null) putLong("episodeId", episodeId)
                    putSerializable("title", title)
                }
            }, "seriesDetail")
        }
    }

    /** 打开用户空间 */
    fun openUserSpace(context: Context, mid: String?, name: String?, face: String?) {
        // Resolves MainActivity the same way as openFollowingList, with the same single unwrapping
        // step.
        val mainContext = when (context) {
            is MainActivity -> context
            is ContextWrapper -> context.baseContext as? MainActivity ?: return
            else -> return
        }
        if (mainContext is MainActivity) {
            val navFragment = UserSpaceFragment()
            val args = Bundle().apply {
                // Null mid, name or face values are stored as empty strings, so all three keys are
                // always present.
                putString("mid", mid ?: "")
                putString("name", name ?: "")
                putString("avatar", face ?: "")
            }
            navFragment.arguments = args
            mainContext.showFragment(navFragment, "userSpace")
        }
    }
}
