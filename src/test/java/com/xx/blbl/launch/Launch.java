package com.xx.blbl.launch;

import org.junit.runner.JUnitCore;
import org.junit.runner.Request;
import org.junit.runner.Result;
import org.junit.runner.notification.Failure;

/** main(): boots Robolectric via JUnit, starts MainActivity, prints its view tree and saves a PNG. */
public final class Launch {
    public static void main(String[] args) {
        Result r = new JUnitCore().run(Request.method(LaunchScreen.class, "run"));
        for (Failure f : r.getFailures()) System.err.println(f.getTrace());
        System.exit(r.wasSuccessful() ? 0 : 1); // player/looper threads must not keep the JVM alive
    }
}
