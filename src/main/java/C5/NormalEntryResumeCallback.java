/*
 * Handles the history response requested after a player page opens. It turns a matching history
 * entry into a start position and stores it on the model and on the fragment's playback
 * controller. When a player is already running with a known duration, it seeks that player at
 * once. Failed requests or responses with no match only log, so playback keeps its own start.
 */
package C5;

import android.util.Log;

import androidx.media3.common.C;
import androidx.media3.exoplayer.ExoPlayer;

import com.xx.blbl.model.video.VideoModel;
import com.xx.blbl.network.NetResultCallback;
import com.xx.blbl.ui.fragment.VideoPlayerFragment;

import app.video.callback.PlaybackController;

public final class NormalEntryResumeCallback implements NetResultCallback {
    private final VideoPlayerFragment fragment;
    private final VideoModel model;

    public NormalEntryResumeCallback(VideoPlayerFragment fragment, VideoModel model) {
        this.fragment = fragment;
        this.model = model;
    }

    @Override
    public void onResponse(Object obj) {
        // A history progress of 90 seconds arrives here as 90000; 0 means there was no match or no
        // saved progress.
        long progress = NormalEntryResumeHelper.resolveProgress(obj, this.model);
        if (progress > 0) {
            this.model.setProgress(progress);
            PlaybackController playbackController = fragment.playbackController;
            playbackController.pendingStartPosition = progress;
            ExoPlayer player = fragment.player;
            // Without a player, or while getDuration() returns C.TIME_UNSET, the position stays only in the
            // model and in pendingStartPosition.
            if (player != null && player.getDuration() != C.TIME_UNSET) {
                // The player is already running: seek it right away
                player.seekTo(0, progress);
                playbackController.pendingStartPosition = 1;
            }
            Log.d("NormalEntryResume", "matched: set pending player progress");
            return;
        }
        // This is also reached when the response is malformed or the model has no bvid, since
        // resolveProgress returns 0 for those.
        Log.d("NormalEntryResume", "ignore: no matching history after player launch");
    }

    @Override
    public void onFailure(Throwable e) {
        Log.d("NormalEntryResume", "ignore: history request failure after player launch");
    }
}
