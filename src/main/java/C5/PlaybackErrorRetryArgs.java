/*
 * Builds the arguments for reopening the player page after a playback error. They come from the
 * fragment's playback controller when it has a video model, and otherwise from a copy of the
 * fragment's current arguments. A null fragment, or one with neither, yields null.
 */
package C5;

import android.os.Bundle;

import androidx.annotation.Nullable;

import com.xx.blbl.model.video.VideoModel;
import com.xx.blbl.model.video.quality.VideoQuality;
import com.xx.blbl.ui.fragment.VideoPlayerFragment;
import com.xx.blbl.ui.view.exoplayer.MyPlayerView;

import java.io.Serializable;
import java.util.List;

import app.video.callback.PlaybackController;

/**
 * 播放出错重试时，构建重新打开播放页所需的参数 Bundle。
 */
public final class PlaybackErrorRetryArgs {

    @Nullable
    public static final Bundle build(@Nullable VideoPlayerFragment fragment) {
        if (fragment == null) {
            return null;
        }
        PlaybackController pc = fragment.playbackController;
        VideoModel model = pc != null ? pc.videoModel : null;
        if (model != null) {
            Bundle bundle = new Bundle();
            bundle.putSerializable("model", model);
            long progress = model.getProgress();
            // A negative saved position is stored as 0.
            if (progress < 0) {
                progress = 0;
            }
            bundle.putLong("progress", progress);
            bundle.putInt("startEpisode", pc.getEpisodeIndex());
            Bundle previous = fragment.getArguments();
            // Each retry counts one more than the arguments its page was opened with: a first
            // retry gets 1, and the page it opens then builds 2.
            int previousAttempt = previous != null ? previous.getInt("retryAttempt", 0) : 0;
            bundle.putInt("retryAttempt", previousAttempt + 1);
            VideoQuality quality = pc.videoQuality;
            if (quality != null) {
                bundle.putInt("retryQualityCode", quality.getCode());
            }
            bundle.putInt("retryQualityIndex", pc.vipType);
            MyPlayerView playerView = fragment.playerView;
            // Prefers the speed shown in the settings view and falls back to the controller's
            // stored speed. Only speeds above 1.01 are kept, so 1.0 leaves retrySpeed out while
            // 1.5 stores 1.5.
            float currentSpeed = playerView != null && playerView.settingView != null
                    ? playerView.settingView.getCurrentSpeed()
                    : pc.playbackSpeed;
            if (currentSpeed > 1.01f) {
                bundle.putFloat("retrySpeed", currentSpeed);
            }
            List<VideoModel> list = pc.queue;
            if (list instanceof Serializable) {
                bundle.putSerializable("list", (Serializable) list);
            }
            return bundle;
        }
        // This fallback copies the old arguments unchanged, so retryAttempt is not increased on
        // this path.
        if (fragment.getArguments() != null) {
            return new Bundle(fragment.getArguments());
        }
        return null;
    }
}
