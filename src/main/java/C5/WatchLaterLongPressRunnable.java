/*
 * Fires the long-press action scheduled by WatchLaterLongPressKeyListener.
 */
package C5;

import android.view.View;

import com.xx.blbl.model.video.VideoModel;

public final class WatchLaterLongPressRunnable implements Runnable {
    public final WatchLaterLongPressKeyListener listener;
    public final View view;
    public final VideoModel model;

    public WatchLaterLongPressRunnable(WatchLaterLongPressKeyListener watchLaterLongPressKeyListener, View view, VideoModel videoModel) {
        this.listener = watchLaterLongPressKeyListener;
        this.view = view;
        this.model = videoModel;
    }

    @Override
    public final void run() {
        // Clearing pending first lets the next key-down schedule again. The request is sent only
        // if the card still holds this same model object and the setting is still on.
        this.listener.pending = null;
        if (this.listener.holder.video == this.model && WatchLaterLongPressHelper.isEnabled()) {
            this.listener.consumed = true;
            WatchLaterLongPressHelper.addToView(this.view.getContext(), this.model);
        }
    }
}
