package C5;

import android.view.KeyEvent;
import android.view.View;

import com.xx.blbl.model.video.VideoModel;

import adapter.VideoCardViewHolder;

/**
 * Holding the key on a card for 1500 ms adds its video to watch later. It then swallows the
 * matching release, so no click follows.
 */
public final class WatchLaterLongPressKeyListener implements View.OnKeyListener {
    public final VideoCardViewHolder holder;
    public Runnable pending;
    public boolean consumed;

    public WatchLaterLongPressKeyListener(VideoCardViewHolder videoCardViewHolder) {
        this.holder = videoCardViewHolder;
    }

    @Override
    public boolean onKey(View view, int i, KeyEvent keyEvent) {
        // DPAD_CENTER or ENTER
        if (i != 23 && i != 66) {
            return false;
        }
        if (!WatchLaterLongPressHelper.isEnabled()) {
            return false;
        }
        int action;
        if (keyEvent != null) {
            action = keyEvent.getAction();
        } else {
            // A null event maps to -1 and is not handled.
            action = -1;
        }
        // A held key repeats this action. Only the first repeat schedules, so the 1500 ms counts
        // from the first press, and repeats after firing are swallowed.
        if (action == 0) {
            if (this.consumed) {
                return true;
            }
            if (this.pending == null) {
                VideoModel videoModel = this.holder.video;
                // A card with no video never schedules.
                if (videoModel != null) {
                    Runnable pendingCallback = new WatchLaterLongPressRunnable(this, view, videoModel);
                    this.pending = pendingCallback;
                    view.postDelayed(pendingCallback, 1500);
                }
            }
        } else if (action == 1) {
            // A release before 1500 ms cancels the pending add and lets the click through.
            Runnable runnable = this.pending;
            if (runnable != null) {
                view.removeCallbacks(runnable);
                this.pending = null;
            }
            if (this.consumed) {
                this.consumed = false;
                return true;
            }
        } else if (action == 3) {
            Runnable runnable2 = this.pending;
            if (runnable2 != null) {
                view.removeCallbacks(runnable2);
                this.pending = null;
            }
            boolean wasConsumed = this.consumed;
            this.consumed = false;
            return wasConsumed;
        }
        return false;
    }
}
