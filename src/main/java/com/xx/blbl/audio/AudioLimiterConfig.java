/*
 * Reads and writes the audio limiter settings in one private SharedPreferences file, and
 * normalises out-of-range values on both read and save. Ratio and makeup gain are stored as
 * tenths, thresholds as whole dB and times as milliseconds. Presets are numbered 0 to 3, and
 * invalid numbers map to the standard preset. It also builds a short display summary from the
 * enabled flag and the preset name.
 */
package com.xx.blbl.audio;

import android.content.Context;
import android.content.SharedPreferences;

public final class AudioLimiterConfig {
    public static final int PRESET_CUSTOM = 3;
    public static final int PRESET_LIGHT = 0;
    public static final int PRESET_STANDARD = 1;
    public static final int PRESET_STRONG = 2;

    public static final String PREFS = "BLBL";
    public static final String KEY_ENABLED = "audioLimiterEnabled";
    public static final String KEY_PRESET = "audioLimiterPreset";
    public static final String KEY_THRESHOLD_DB = "audioLimiterThresholdDb";
    /**
     * Keys ending in X10 hold the value times ten, so a stored 120 is read by the processor as
     * 12.0.
     */
    public static final String KEY_RATIO_X10 = "audioLimiterRatioX10";
    public static final String KEY_GAIN_X10 = "audioLimiterGainX10";
    public static final String KEY_ATTACK_MS = "audioLimiterAttackMs";
    public static final String KEY_RELEASE_MS = "audioLimiterReleaseMs";

    public static final int DEFAULT_THRESHOLD_DB = -24;
    /**
     * A ratio of 120 means 12:1, and a gain of 15 means 1.5x.
     */
    public static final int DEFAULT_RATIO_X10 = 120;
    public static final int DEFAULT_GAIN_X10 = 15;
    public static final int DEFAULT_ATTACK_MS = 3;
    public static final int DEFAULT_RELEASE_MS = 250;

    private AudioLimiterConfig() {
    }

    public static SharedPreferences prefs(Context context) {
        // Uses the application context, so any Context passed in resolves to the same preferences
        // file.
        return context.getApplicationContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    public static boolean isEnabled(Context context) {
        // When nothing is stored, the limiter counts as enabled.
        return prefs(context).getBoolean(KEY_ENABLED, true);
    }

    public static int getPreset(Context context) {
        return clampPreset(prefs(context).getInt(KEY_PRESET, PRESET_STANDARD));
    }

    public static int getThresholdDb(Context context) {
        // The threshold is returned as stored, with no range check.
        return prefs(context).getInt(KEY_THRESHOLD_DB, DEFAULT_THRESHOLD_DB);
    }

    public static int getRatioX10(Context context) {
        int value = prefs(context).getInt(KEY_RATIO_X10, DEFAULT_RATIO_X10);
        // Ratios below 10 (1.0:1) are raised to 10, so the limiter never expands.
        return value < 10 ? 10 : value;
    }

    public static int getGainX10(Context context) {
        int value = prefs(context).getInt(KEY_GAIN_X10, DEFAULT_GAIN_X10);
        // A zero or negative gain becomes 10 (1.0x), not the default of 15.
        return value <= 0 ? 10 : value;
    }

    public static int getAttackMs(Context context) {
        int value = prefs(context).getInt(KEY_ATTACK_MS, DEFAULT_ATTACK_MS);
        // A zero or negative attack or release time falls back to its default.
        return value > 0 ? value : DEFAULT_ATTACK_MS;
    }

    public static int getReleaseMs(Context context) {
        int value = prefs(context).getInt(KEY_RELEASE_MS, DEFAULT_RELEASE_MS);
        return value > 0 ? value : DEFAULT_RELEASE_MS;
    }

    /**
     * Applies the same clamps as the getters, so stored values read back unchanged. apply() writes
     * asynchronously and returns before the write reaches disk.
     */
    public static void save(Context context, boolean enabled, int preset, int thresholdDb, int ratioX10, int gainX10, int attackMs, int releaseMs) {
        prefs(context).edit()
                .putBoolean(KEY_ENABLED, enabled)
                .putInt(KEY_PRESET, clampPreset(preset))
                .putInt(KEY_THRESHOLD_DB, thresholdDb)
                .putInt(KEY_RATIO_X10, ratioX10 < 10 ? 10 : ratioX10)
                .putInt(KEY_GAIN_X10, gainX10 <= 0 ? 10 : gainX10)
                .putInt(KEY_ATTACK_MS, attackMs <= 0 ? DEFAULT_ATTACK_MS : attackMs)
                .putInt(KEY_RELEASE_MS, releaseMs <= 0 ? DEFAULT_RELEASE_MS : releaseMs)
                .apply();
    }

    public static String getSummary(Context context) {
        // Returns a fixed label when disabled; otherwise a label joined with the preset name.
        if (!isEnabled(context)) {
            return "\u5173";
        }
        return "\u5f00 \u00b7 " + presetName(getPreset(context));
    }

    public static String presetName(int preset) {
        switch (clampPreset(preset)) {
            case PRESET_LIGHT:
                return "\u8f7b\u5ea6";
            case PRESET_STRONG:
                return "\u5f3a\u529b";
            case PRESET_CUSTOM:
                return "\u81ea\u5b9a\u4e49";
            default:
                return "\u6807\u51c6";
        }
    }

    /**
     * Any value outside 0 to 3 maps to the standard preset. For example, 5 or -1 returns 1.
     */
    public static int clampPreset(int preset) {
        if (preset < PRESET_LIGHT || preset > PRESET_CUSTOM) {
            return PRESET_STANDARD;
        }
        return preset;
    }
}
