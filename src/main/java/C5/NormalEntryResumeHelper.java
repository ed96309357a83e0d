/*
 * Opens the video player page for a normal entry and, when the resume setting allows, asks the
 * server for watch history so a NormalEntryResumeCallback can continue from the saved position.
 * start launches the fragment first and only then sends the request, so the page never waits on
 * the network; resolveProgress is the matching step the callback uses. Optional audio limiter
 * classes are reached by reflection, falling back to a default text, a null processor or no action
 * when they cannot be loaded or called.
 */
package C5;

import android.content.Context;
import android.content.ContextWrapper;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;

import com.xx.blbl.AppController;
import com.xx.blbl.model.video.HistoryModel;
import com.xx.blbl.model.video.HistoryVideoModel;
import com.xx.blbl.model.video.VideoModel;
import com.xx.blbl.network.NetworkManager;
import com.xx.blbl.network.response.BaseResponse;
import com.xx.blbl.network.response.HistoryListResponse;
import com.xx.blbl.ui.MainActivity;
import com.xx.blbl.ui.fragment.VideoPlayerFragment;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import androidx.media3.common.audio.AudioProcessor;

import util.PreferenceHelper;

public final class NormalEntryResumeHelper {
    /**
     * The resume setting counts as on when the preference was never stored.
     */
    public static final boolean isEnabled() {
        return PreferenceHelper.getBoolean(AppController.Companion.getContext(), "resumeFromHistoryForNormalEntry", true);
    }

    public static final void start(Context context, VideoModel videoModel, List<VideoModel> list) {
        // With the setting off, any progress already on the model is cleared so the player starts
        // from zero.
        if (!isEnabled()) {
            videoModel.setProgress(0);
            Log.d("NormalEntryResume", "skip: setting disabled");
            launchPlayer(context, videoModel, list);
            return;
        }
        VideoPlayerFragment fragment = launchPlayerFragment(context, videoModel, list);
        // No history request is made when no fragment could be shown, the user is not signed in,
        // or the video has no bvid.
        if (fragment != null) {
            if (!VideoNavigator.settingsLazy.getValue().loggedIn) {
                Log.d("NormalEntryResume", "skip: not signed in");
            } else if (TextUtils.isEmpty(videoModel.getBvid())) {
                Log.d("NormalEntryResume", "skip: empty bvid");
            } else {
                // Errors thrown while building or sending the request are caught here, so the
                // player opened above keeps running without a resume position.
                try {
                    new NetworkManager().getHistory(0, 0, null, 20, new NormalEntryResumeCallback(fragment, videoModel));
                } catch (Throwable e) {
                    e.printStackTrace();
                    Log.d("NormalEntryResume", "fallback: history request failed before enqueue");
                }
            }
        }
    }

    public static final void launchPlayer(Context context, VideoModel videoModel, List<VideoModel> list) {
        launchPlayerFragment(context, videoModel, list);
    }

    /**
     * Finds the MainActivity either as the context itself or as the direct base of a
     * ContextWrapper; any other context returns null and shows nothing. The model, and the list
     * when given, reach the fragment under the keys model and list.
     */
    public static final VideoPlayerFragment launchPlayerFragment(Context context, VideoModel videoModel, List<VideoModel> list) {
        MainActivity mainActivity;
        if (context instanceof MainActivity) {
            mainActivity = (MainActivity) context;
        } else if (!(context instanceof ContextWrapper)) {
            return null;
        } else {
            Context baseContext = ((ContextWrapper) context).getBaseContext();
            if (!(baseContext instanceof MainActivity)) {
                return null;
            }
            mainActivity = (MainActivity) baseContext;
        }
        VideoPlayerFragment videoPlayerFragment = new VideoPlayerFragment();
        Bundle bundle = new Bundle();
        bundle.putSerializable("model", videoModel);
        if (list != null) {
            bundle.putSerializable("list", (Serializable) list);
        }
        videoPlayerFragment.setArguments(bundle);
        mainActivity.showFragment(videoPlayerFragment, "videoPlayer");
        return videoPlayerFragment;
    }

    public static final String getAudioLimiterSummary(Context context) {
        try {
            // Any failure to load or invoke the summary method, including a missing class, returns
            // the fixed fallback text.
            return (String) Class.forName("com.xx.blbl.audio.AudioLimiterConfig").getMethod("getSummary", Context.class).invoke(null, context);
        } catch (Throwable e) {
            return "\u5f00 \u00b7 \u6807\u51c6";
        }
    }

    public static final AudioProcessor newAudioLimiterProcessor(Context context) {
        try {
            // Returns null when the processor class cannot be loaded or built, so callers must
            // accept having no limiter.
            return (AudioProcessor) Class.forName("com.xx.blbl.audio.AudioLimiterProcessor").getConstructor(Context.class).newInstance(context);
        } catch (Throwable e) {
            return null;
        }
    }

    public static final void openAudioLimiter(View view) {
        if (view != null) {
            // A null view is ignored, and any reflection failure is swallowed without logging.
            try {
                Class.forName("com.xx.blbl.ui.view.settings.AudioLimiterSettingsPanel").getMethod("openFromSettingRow", View.class).invoke(null, view);
            } catch (Throwable e) {
            }
        }
    }

    public static final void hideAudioLimiter(View view) {
        if (view != null) {
            try {
                Class.forName("com.xx.blbl.ui.view.settings.AudioLimiterSettingsPanel").getMethod("hideIfVisible", View.class).invoke(null, view);
            } catch (Throwable e) {
            }
        }
    }

    /**
     * Returns a start position in milliseconds, or 0 when the response is not a BaseResponse with
     * HistoryListResponse data, the list is null, or the model's bvid is empty.
     */
    public static final long resolveProgress(Object obj, VideoModel videoModel) {
        String bvid;
        if (!(obj instanceof BaseResponse)) {
            return 0;
        }
        Object data = ((BaseResponse) obj).getData();
        if (!(data instanceof HistoryListResponse)) {
            return 0;
        }
        ArrayList list = ((HistoryListResponse) data).getList();
        if (list == null || (bvid = videoModel.getBvid()) == null || TextUtils.isEmpty(bvid)) {
            return 0;
        }
        // An entry matches when its own bvid or its nested history's bvid equals the model's. The
        // first match decides, so a match without progress returns 0 even if a later entry also
        // matches. Items that are not HistoryVideoModel are skipped.
        for (Object item : list) {
            if (item instanceof HistoryVideoModel) {
                HistoryVideoModel historyVideoModel = (HistoryVideoModel) item;
                boolean matched = true;
                boolean differentBvid = !TextUtils.equals(bvid, historyVideoModel.getBvid());
                HistoryModel history = historyVideoModel.getHistory();
                if (differentBvid && (history == null || !TextUtils.equals(bvid, history.getBvid()))) {
                    matched = false;
                }
                if (matched) {
                    long progress = historyVideoModel.getProgress();
                    if (progress > 0) {
                        // history progress is in seconds
                        return progress * 1000;
                    }
                    return 0;
                }
            }
        }
        return 0;
    }
}
