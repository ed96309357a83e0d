package C5;

import android.os.Bundle;

import androidx.annotation.Nullable;

import com.xx.blbl.ui.MainActivity;
import com.xx.blbl.ui.fragment.VideoPlayerFragment;

/**
 * 重试时推入新的 {@link VideoPlayerFragment}。
 */
public final class PlaybackErrorRetryOpenRunnable implements Runnable {
    private final MainActivity activity;
    @Nullable
    private final Bundle args;

    public PlaybackErrorRetryOpenRunnable(MainActivity activity, @Nullable Bundle args) {
        this.activity = activity;
        this.args = args;
    }

    @Override
    public void run() {
        // Same finishing check as the exit step, since 500 ms may have passed.
        if (activity.isFinishing()) {
            PlaybackRetryShield.hide();
            return;
        }
        // Shown again, because it may have been removed in between.
        PlaybackRetryShield.show(activity);
        VideoPlayerFragment next = new VideoPlayerFragment();
        // The new page gets its own copy, so the held args are not shared with it. Without args it
        // opens with none.
        next.setArguments(args != null ? new Bundle(args) : null);
        activity.showFragment(next, "videoPlayer");
    }
}
