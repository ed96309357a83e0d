package com.xx.blbl.launch;

import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import androidx.media3.exoplayer.ExoPlayer;
import com.xx.blbl.ui.MainActivity;
import com.xx.blbl.ui.view.exoplayer.MyPlayerView;
import danmaku.model.DanmakuItem;

/**
 * Not a test (no *Test suffix, surefire skips it): the body of the "run the app" launcher.
 * System properties: probe.qualifiers (default TV-like 960x540 landscape), probe.out (PNG path),
 * probe.interactive=true to read commands from stdin: key DPAD_DOWN | click <idName> | wait <ms> | hold KEY <ms> | toast | play ID | run <ms> | shot [file] | tree | quit
 * | playerview (puts a MyPlayerView with a player and a few danmaku on top) | tap [count] | dm start|pause|seek MS
 * | pref KEY INT|true|false (stores it in the "BLBL" preferences) | recreate | audio (what the audio track got)
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LaunchScreen {
    @Test
    public void run() throws Exception {
        RuntimeEnvironment.setQualifiers(System.getProperty("probe.qualifiers", "w960dp-h540dp-land-mdpi"));
        // a TV starts in non-touch mode, so D-pad focus works
        androidx.test.platform.app.InstrumentationRegistry.getInstrumentation().setInTouchMode(false);
        // the API stand-in (stubs/apiserver) on a free loopback port; it sets blbl.baseUrl
        apiserver.ApiServer.start(new File("stubs/apiserver"));
        PlayerStandIns.installDecoders();
        final int[] audio = new int[2]; // 16-bit samples the audio track got, and the peak of its last write
        org.robolectric.shadows.ShadowAudioTrack.addAudioDataListener((t, data, f) -> {
            int peak = 0;
            for (int i = 0; i + 1 < data.length; i += 2) peak = Math.max(peak, Math.abs((short) ((data[i] & 0xff) | (data[i + 1] << 8))));
            synchronized (audio) { audio[0] += data.length / 2; audio[1] = peak; }
        });
        org.robolectric.android.controller.ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class).setup();
        Activity a = c.get();
        shadowOf(getMainLooper()).idle();
        String out = System.getProperty("probe.out", "target/screens/launch.png");
        dump(a.getWindow().getDecorView(), "");
        System.out.println("screenshot: " + Screens.save(a.getWindow().getDecorView(), new File(out)).getAbsolutePath());
        String script = System.getProperty("probe.commands", ""); // e.g. "key DPAD_DOWN;shot target/screens/k.png"
        if (!script.isEmpty()) script = script.replace(';', '\n') + "\nquit\n";
        else if (!Boolean.getBoolean("probe.interactive")) return;
        BufferedReader in = new BufferedReader(script.isEmpty() ? new InputStreamReader(System.in) : new java.io.StringReader(script));
        MyPlayerView playerView = null;
        for (String line; (line = in.readLine()) != null; ) {
            String[] w = line.trim().split("\\s+");
            a = c.get(); // a recreate (theme change) replaces the activity
            switch (w[0]) {
                case "quit": return;
                case "tree": dump(a.getWindow().getDecorView(), ""); break;
                case "wait": // let N ms pass, in real time for network answers and on the main looper's clock
                    for (long end = System.currentTimeMillis() + Long.parseLong(w[1]); System.currentTimeMillis() < end; Thread.sleep(20)) shadowOf(getMainLooper()).idleFor(java.time.Duration.ofMillis(20));
                    break;
                case "hold": { // hold a key for N ms (a long press), running what it posts meanwhile
                    int code = KeyEvent.keyCodeFromString("KEYCODE_" + w[1]);
                    a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, code));
                    shadowOf(getMainLooper()).idleFor(java.time.Duration.ofMillis(Long.parseLong(w[2])));
                    System.out.println("hold " + w[1] + " released, handled=" + a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, code)));
                    break;
                }
                case "toast": System.out.println("toast: " + org.robolectric.shadows.ShadowToast.getTextOfLatestToast()); break;
                                case "play": { // play ID: an aid, a BV id, epN / ssN (a season), or liveN (a live room)
                    String id = w[1];
                    com.xx.blbl.model.video.VideoModel m = new com.xx.blbl.model.video.VideoModel();
                    if (id.startsWith("BV")) m.setBvid(id);
                    else if (id.startsWith("ep")) m.setEpid(Long.parseLong(id.substring(2)));
                    else if (id.startsWith("ss")) m.setSid(Long.parseLong(id.substring(2)));
                    else if (id.startsWith("live")) { m.setAid(Long.parseLong(id.substring(4))); m.setRedirect_url("http://live.local/" + id.substring(4)); }
                    else m.setAid(Long.parseLong(id));
                    com.xx.blbl.ui.fragment.VideoPlayerFragment page = C5.NormalEntryResumeHelper.launchPlayerFragment(a, m, null);
                    shadowOf(getMainLooper()).idle();
                    PlayerStandIns.giveSurface(page.player);
                    break;
                }
                case "run": { // let the player run for N ms of the app's time, then print what the page plays
                    PlayerStandIns.run(Long.parseLong(w[1]));
                    com.xx.blbl.ui.fragment.VideoPlayerFragment page = (com.xx.blbl.ui.fragment.VideoPlayerFragment) ((MainActivity) a).getSupportFragmentManager().findFragmentByTag("videoPlayer");
                    com.xx.blbl.model.video.VideoModel m = page == null ? null : page.playbackController.videoModel;
                    if (m != null) System.out.println("playing aid " + m.getAid() + " cid " + m.getCid() + " ep " + m.getEpid() + ", state " + page.player.getPlaybackState() + " at " + page.player.getCurrentPosition() + " ms");
                    break;
                }
                case "pref": {
                    android.content.SharedPreferences.Editor e = a.getSharedPreferences("BLBL", 0).edit();
                    (w[2].matches("true|false") ? e.putBoolean(w[1], Boolean.parseBoolean(w[2])) : e.putInt(w[1], Integer.parseInt(w[2]))).commit();
                    break;
                }
                case "audio": synchronized (audio) { System.out.println("audio track: " + audio[0] + " samples, last write's peak " + audio[1]); } break;
                case "recreate": c.recreate(); break;
                case "shot": System.out.println("screenshot: " + Screens.save(top(a).getDecorView(), new File(w.length > 1 ? w[1] : out))
                        + " (last toast: " + org.robolectric.shadows.ShadowToast.getTextOfLatestToast() + ")"); break;
                case "click": {
                    int id = a.getResources().getIdentifier(w[1], "id", a.getPackageName());
                    View v = a.findViewById(id);
                    System.out.println(v == null ? "no view " + w[1] : "click " + w[1] + " -> " + v.performClick());
                    break;
                }
                case "key": {
                    int code = KeyEvent.keyCodeFromString("KEYCODE_" + w[1]);
                    android.view.Window win = top(a);
                    boolean handled = win.getCallback().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, code))
                            | win.getCallback().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, code));
                    int dir = code == KeyEvent.KEYCODE_DPAD_DOWN ? View.FOCUS_DOWN : code == KeyEvent.KEYCODE_DPAD_UP ? View.FOCUS_UP
                            : code == KeyEvent.KEYCODE_DPAD_LEFT ? View.FOCUS_LEFT : code == KeyEvent.KEYCODE_DPAD_RIGHT ? View.FOCUS_RIGHT : 0;
                    View f = focused(win.getDecorView());
                    if (!handled && dir != 0) {
                        if (f == null) win.getDecorView().requestFocus(dir);
                        else { View n = f.focusSearch(dir); if (n != null) n.requestFocus(dir); }
                    }
                    System.out.println("key " + w[1] + " handled=" + handled + " focus=" + describe(focused(win.getDecorView())));
                    break;
                }
                case "playerview": playerView = attachPlayerView(a); break;
                case "tap": for (int i = 0; i < (w.length > 1 ? Integer.parseInt(w[1]) : 1); i++) tap(playerView); break;
                case "dm": {
                    if (w[1].equals("start")) playerView.startDm(); else if (w[1].equals("pause")) playerView.pauseDm(); else playerView.seekDmTo(Long.parseLong(w[2]));
                    System.out.println("danmaku at " + playerView.getDmLayer().getPosition() + " ms, on screen " + playerView.getDmLayer().visibleItems().size());
                    break;
                }
                default: System.out.println("commands: key NAME | click idName | wait MS | hold KEY MS | toast | play ID | run MS | shot [file] | tree | pref KEY INT|true|false | audio | recreate | quit | playerview | tap [count] | dm start|pause|seek MS");
            }
            shadowOf(getMainLooper()).idle();
        }
    }

    /** The player view on top of MainActivity, with an ExoPlayer and danmaku each second from 0 to 9 s. */
    public static MyPlayerView attachPlayerView(Activity a) {
        MyPlayerView view = new MyPlayerView(a);
        view.setPlayer(new ExoPlayer.Builder(a).build());
        java.util.List<DanmakuItem> items = new java.util.ArrayList<>();
        for (int i = 0; i < 10; i++) items.add(new DanmakuItem("danmaku " + i + " 弹幕", i * 1000L));
        view.initDmPlayer();
        view.setDmItems(items);
        a.addContentView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        view.requestFocus();
        return view;
    }

    /** One tap at the view's centre, 100 ms after the last. */
    public static void tap(View v) {
        long t = android.os.SystemClock.uptimeMillis();
        float x = v.getWidth() / 2f, y = v.getHeight() / 2f;
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_UP, x, y, 0));
        shadowOf(getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
    }

    /** The window keys and shots go to: a dialog on top of the activity, else the activity's. */
    static android.view.Window top(Activity a) {
        android.app.Dialog d = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        return d != null && d.isShowing() ? d.getWindow() : a.getWindow();
    }

    static View focused(View v) {
        if (v.isFocused()) return v;
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) { View f = focused(g.getChildAt(i)); if (f != null) return f; }
        }
        return null;
    }

    static String describe(View v) {
        return v == null ? "none" : v.getClass().getSimpleName() + safeName(v) + (v instanceof TextView ? " \"" + ((TextView) v).getText() + "\"" : "");
    }

    static void dump(View v, String indent) {
        String id = v.getId() > 0 ? safeName(v) : "";
        String text = v instanceof TextView ? " \"" + ((TextView) v).getText() + "\"" : "";
        System.out.println(indent + v.getClass().getSimpleName() + id + text + (v.isFocused() ? " [focused]" : "")
                + " " + v.getWidth() + "x" + v.getHeight());
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) dump(g.getChildAt(i), indent + "  ");
        }
    }

    private static String safeName(View v) {
        try { return " #" + v.getResources().getResourceEntryName(v.getId()); } catch (RuntimeException e) { return ""; }
    }
}
