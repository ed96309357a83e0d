/*
 * Keeps one static black overlay view that show attaches over the activity content on first use
 * and raises above other views on every call. hide detaches and forgets the view, so the next show
 * builds a new one for the activity it is given.
 */
package C5;

import android.graphics.Color;
import android.os.Build;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;

import androidx.annotation.Nullable;

import com.xx.blbl.ui.MainActivity;

/**
 * 播放重试期间覆盖在 Activity 内容之上的黑色遮罩。
 */
public final class PlaybackRetryShield {
    private static View overlay;

    public static final void show(@Nullable MainActivity activity) {
        if (activity == null) {
            return;
        }
        if (activity.isFinishing()) {
            hide();
            return;
        }
        if (overlay == null) {
            overlay = new View(activity);
            overlay.setBackgroundColor(Color.BLACK);
            overlay.setFocusable(false);
            overlay.setClickable(false);
        }
        // Adding only when the view has no parent stops repeated show calls from attaching it
        // twice.
        if (overlay.getParent() == null) {
            ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT);
            activity.addContentView(overlay, lp);
        }
        overlay.setVisibility(View.VISIBLE);
        // setElevation exists only from API 21; on older versions bringToFront alone lifts the
        // overlay.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            overlay.setElevation((float) Integer.MAX_VALUE);
        }
        overlay.bringToFront();
    }

    public static final void hide() {
        if (overlay == null) {
            return;
        }
        ViewParent parent = overlay.getParent();
        if (parent instanceof ViewGroup) {
            ((ViewGroup) parent).removeView(overlay);
        }
        overlay = null;
    }
}
