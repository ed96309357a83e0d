/*
 * Supports the long-press watch later action: reads its setting, which counts as on when never
 * stored, sends the add request with a toast callback, and shows short toasts. Null contexts,
 * models or messages make the calls do nothing.
 */
package C5;

import android.content.Context;
import android.widget.Toast;

import com.xx.blbl.AppController;
import com.xx.blbl.model.video.VideoModel;
import com.xx.blbl.network.NetworkManager;

import util.PreferenceHelper;
import util.ToastHelper;

public final class WatchLaterLongPressHelper {
    public static final boolean isEnabled() {
        return PreferenceHelper.getBoolean(AppController.Companion.getContext(), "long_press_add_watch_later", true);
    }

    public static final void addToView(Context context, VideoModel videoModel) {
        if (context != null && videoModel != null) {
            new NetworkManager().addToView(videoModel, new WatchLaterToastCallback(context));
        }
    }

    public static final void showToast(Context context, String str) {
        if (context != null && str != null) {
            ToastHelper.show(Toast.LENGTH_SHORT, context, str);
        }
    }
}
