/*
 * Tears down the failing player page and schedules a fresh one. It covers the screen with the
 * retry shield, releases the player and pops the back stack. It then posts a
 * PlaybackErrorRetryOpenRunnable with the same arguments 500 ms later on the fragment's main
 * handler. A finishing activity only gets the shield removed.
 */
package C5;

import android.os.Bundle;
import android.widget.Toast;

import androidx.annotation.Nullable;

import com.xx.blbl.ui.MainActivity;
import com.xx.blbl.ui.fragment.VideoPlayerFragment;

import util.ToastHelper;

/**
 * 播放出错重试：关闭旧播放页，延迟后重新打开。
 */
public final class PlaybackErrorRetryExitRunnable implements Runnable {
    private final VideoPlayerFragment fragment;
    private final MainActivity activity;
    @Nullable
    private final Bundle args;

    public PlaybackErrorRetryExitRunnable(VideoPlayerFragment fragment, MainActivity activity, @Nullable Bundle args) {
        this.fragment = fragment;
        this.activity = activity;
        this.args = args;
    }

    @Override
    public void run() {
        if (activity.isFinishing()) {
            PlaybackRetryShield.hide();
            return;
        }
        PlaybackRetryShield.show(activity);
        // The toast shows only on odd attempt counts, so attempts 1 and 3 show it while 2 does
        // not; missing arguments show none.
        if (args != null && (args.getInt("retryAttempt", 1) & 1) != 0) {
            ToastHelper.show(Toast.LENGTH_SHORT, activity, "\u6b63\u5728\u91cd\u65b0\u5237\u65b0");
        }
        // A failure in releasePlayer is only logged and does not stop the reopen.
        try {
            fragment.releasePlayer();
        } catch (Throwable e) {
            e.printStackTrace();
        }
        activity.getSupportFragmentManager().popBackStack();
        fragment.mainHandler.postDelayed(new PlaybackErrorRetryOpenRunnable(activity, args), 500);
    }
}
