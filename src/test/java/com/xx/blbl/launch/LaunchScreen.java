package com.xx.blbl.launch;

import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.KeyEvent;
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

import com.xx.blbl.ui.MainActivity;

/**
 * Not a test (no *Test suffix, surefire skips it): the body of the "run the app" launcher.
 * System properties: probe.qualifiers (default TV-like 960x540 landscape), probe.out (PNG path),
 * probe.interactive=true to read commands from stdin: key DPAD_DOWN | click <idName> | wait <ms> | hold KEY <ms> | toast | shot [file] | tree | quit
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
        Activity a = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(getMainLooper()).idle();
        String out = System.getProperty("probe.out", "target/screens/launch.png");
        dump(a.getWindow().getDecorView(), "");
        System.out.println("screenshot: " + Screens.save(a.getWindow().getDecorView(), new File(out)).getAbsolutePath());
        String script = System.getProperty("probe.commands", ""); // e.g. "key DPAD_DOWN;shot target/screens/k.png"
        if (!script.isEmpty()) script = script.replace(';', '\n') + "\nquit\n";
        else if (!Boolean.getBoolean("probe.interactive")) return;
        BufferedReader in = new BufferedReader(script.isEmpty() ? new InputStreamReader(System.in) : new java.io.StringReader(script));
        for (String line; (line = in.readLine()) != null; ) {
            String[] w = line.trim().split("\\s+");
            switch (w[0]) {
                case "quit": return;
                case "tree": dump(a.getWindow().getDecorView(), ""); break;
                case "wait": // let network answers arrive: wait N ms, running what they post
                    for (long end = System.currentTimeMillis() + Long.parseLong(w[1]); System.currentTimeMillis() < end; Thread.sleep(20)) shadowOf(getMainLooper()).idle();
                    break;
                case "hold": { // hold a key for N ms (a long press), running what it posts meanwhile
                    int code = KeyEvent.keyCodeFromString("KEYCODE_" + w[1]);
                    a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, code));
                    shadowOf(getMainLooper()).idleFor(java.time.Duration.ofMillis(Long.parseLong(w[2])));
                    System.out.println("hold " + w[1] + " released, handled=" + a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, code)));
                    break;
                }
                case "toast": System.out.println("toast: " + org.robolectric.shadows.ShadowToast.getTextOfLatestToast()); break;
                case "shot": System.out.println("screenshot: " + Screens.save(a.getWindow().getDecorView(), new File(w.length > 1 ? w[1] : out))); break;
                case "click": {
                    int id = a.getResources().getIdentifier(w[1], "id", a.getPackageName());
                    View v = a.findViewById(id);
                    System.out.println(v == null ? "no view " + w[1] : "click " + w[1] + " -> " + v.performClick());
                    break;
                }
                case "key": {
                    int code = KeyEvent.keyCodeFromString("KEYCODE_" + w[1]);
                    boolean handled = a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, code))
                            | a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, code));
                    int dir = code == KeyEvent.KEYCODE_DPAD_DOWN ? View.FOCUS_DOWN : code == KeyEvent.KEYCODE_DPAD_UP ? View.FOCUS_UP
                            : code == KeyEvent.KEYCODE_DPAD_LEFT ? View.FOCUS_LEFT : code == KeyEvent.KEYCODE_DPAD_RIGHT ? View.FOCUS_RIGHT : 0;
                    View f = focused(a.getWindow().getDecorView());
                    if (!handled && dir != 0) {
                        if (f == null) a.getWindow().getDecorView().requestFocus(dir);
                        else { View n = f.focusSearch(dir); if (n != null) n.requestFocus(dir); }
                    }
                    System.out.println("key " + w[1] + " handled=" + handled + " focus=" + describe(focused(a.getWindow().getDecorView())));
                    break;
                }
                default: System.out.println("commands: key NAME | click idName | wait ms | hold KEY ms | toast | shot [file] | tree | quit");
            }
            shadowOf(getMainLooper()).idle();
        }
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
