package com.kuaishou.akdanmaku.data.state;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the danmaku library's item state: named values set through the delegate m; the
 * value under u[5] (the layout result) is the flag k.
 */
public final class c_2 {
    public static final String[] u = {"measured", "visible", "timeout", "drawn", "cached", "layout"};

    public final Delegate m = new Delegate();
    public final Map<String, Object> values = new HashMap<>();
    public boolean k;

    public static final class Delegate {
        public void A(c_2 state, String property, Object value) {
            state.values.put(property, value);
            if (property.equals(u[5])) {
                state.k = Boolean.TRUE.equals(value);
            }
        }
    }
}
