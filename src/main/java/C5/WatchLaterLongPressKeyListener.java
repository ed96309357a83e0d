/*
 * Turns holding the centre or enter key on a video card for 1500 ms into a watch later request.
 * Key-down schedules a WatchLaterLongPressRunnable, and a key-up before it fires cancels it. When
 * it fires, the runnable sets consumed, so the matching key-up is swallowed instead of being
 * passed on to the view.
 */
package C5;

import android.view.KeyEvent;
import android.view.View;

import com.xx.blbl.model.video.VideoModel;

import adapter.VideoCardViewHolder;

public final class WatchLaterLongPressKeyListener implements View.OnKeyListener {
    public final VideoCardViewHolder holder;
    public Runnable pending;
    public boolean consumed;

    public WatchLaterLongPressKeyListener(VideoCardViewHolder holder) {
        this.holder = holder;
    }

    @Override
    public boolean onKey(View view, int keyCode, KeyEvent event) {
        if (keyCode != KeyEvent.KEYCODE_DPAD_CENTER && keyCode != KeyEvent.KEYCODE_ENTER) {
            return false;
        }
        // With the setting off, keys are passed on untouched.
        if (!WatchLaterLongPressHelper.isEnabled()) {
            return false;
        }
        int action;
        if (event != null) {
            action = event.getAction();
        } else {
            action = -1;
        }
        // A held key repeats this action. Only the first press schedules, so the 1500 ms counts
        // from it, and repeats after firing are swallowed.
        if (action == KeyEvent.ACTION_DOWN) {
            if (this.consumed) {
                return true;
            }
            // A card with no bound video schedules nothing.
            if (this.pending == null) {
                VideoModel videoModel = this.holder.video;
                if (videoModel != null) {
                    this.pending = new WatchLaterLongPressRunnable(this, view, videoModel);
                    view.postDelayed(this.pending, 1500);
                }
            }
        } else if (action == KeyEvent.ACTION_UP) {
            Runnable runnable = this.pending;
            if (runnable != null) {
                view.removeCallbacks(runnable);
                this.pending = null;
            }
            // A short press reaches here with consumed false and returns false, so the key keeps
            // its usual effect.
            if (this.consumed) {
                this.consumed = false;
                return true;
            }
        } else if (action == 3) {
            Runnable runnable = this.pending;
            if (runnable != null) {
                view.removeCallbacks(runnable);
                this.pending = null;
            }
            boolean wasConsumed = this.consumed;
            this.consumed = false;
            return wasConsumed;
        }
        return false;
    }
}
