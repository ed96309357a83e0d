/*
 * Implements a D-pad-friendly editor for the audio limiter settings. It is opened over the
 * settings list and keeps every change in pending fields until confirm writes them through
 * AudioLimiterConfig. The static openFromSettingRow finds the panel in the row's window, hides the
 * list and about views, then calls showPanel, which loads the saved values and focuses the first
 * row. Clicks and key presses on the seven rows step a value through a fixed table via cycle, and
 * refreshText redraws the value labels. Closing hides the panel and gives focus back to the list;
 * confirm also updates the list's summary entry by reflection.
 */
package com.xx.blbl.ui.view.settings;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.xx.blbl.audio.AudioLimiterConfig;

import java.util.List;

/**
 * 音频限幅器设置面板
 *
 * <p>从设置页打开的二级面板，编辑参数后按“确认”保存。
 */
public final class AudioLimiterSettingsPanel extends LinearLayout implements View.OnClickListener, View.OnKeyListener {

    // 设置列表中本面板对应条目的位置。
    private static final int SETTING_INDEX = 18;

    /**
     * Index 0 is shown when enabled and index 1 when disabled.
     */
    private static final String[] ENABLED_TEXTS = {"开", "关"};
    /**
     * Only the length of this array is used, as the number of presets the strength row cycles
     * through; the label itself comes from AudioLimiterConfig.presetName.
     */
    private static final String[] PRESET_TEXTS = {"轻度", "标准", "强力", "自定义"};
    private static final int[] THRESHOLDS = {-18, -24, -30, -36};
    /**
     * Ratios and gains are stored in tenths, so 60 means 6.0 and 12 means 1.2.
     */
    private static final int[] RATIOS_X10 = {60, 80, 120, 160};
    private static final int[] GAINS_X10 = {10, 12, 15, 18};
    private static final int[] ATTACK_MS = {3, 10, 30};
    private static final int[] RELEASE_MS = {150, 250, 500, 1000};

    /**
     * Both arrays are indexed in the same row order that cycle switches on: enabled, strength,
     * threshold, ratio, gain, attack, release.
     */
    private final View[] rows = new View[7];
    private final TextView[] values = new TextView[7];
    /**
     * Set by openFromSettingRow so that closing can show the list again and give it focus; it
     * stays null if the panel was never opened that way.
     */
    private View recyclerView;
    private View confirmButton;
    private View cancelButton;
    private View defaultButton;

    /**
     * Edits not yet saved, which showPanel reloads from AudioLimiterConfig each time, so a
     * cancelled edit does not persist into the next opening.
     */
    private boolean pendingEnabled;
    private int pendingPreset;
    private int pendingThresholdDb;
    private int pendingRatioX10;
    private int pendingGainX10;
    private int pendingAttackMs;
    private int pendingReleaseMs;

    public AudioLimiterSettingsPanel(Context context) {
        super(context);
    }

    public AudioLimiterSettingsPanel(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AudioLimiterSettingsPanel(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Uses the row's root view, so the panel, list and about container are looked up across the
     * whole window, not just inside the row.
     */
    public static void openFromSettingRow(View settingRow) {
        if (settingRow == null) return;

        View root = settingRow.getRootView();
        Context context = settingRow.getContext();
        View panel = root.findViewById(id(context, "container_audio_limiter"));
        View recyclerView = root.findViewById(id(context, "recyclerviewSettings"));
        View aboutContainer = root.findViewById(id(context, "viewAbout"));

        if (aboutContainer != null) aboutContainer.setVisibility(View.GONE);
        if (recyclerView != null) recyclerView.setVisibility(View.GONE);
        if (panel instanceof AudioLimiterSettingsPanel) {
            AudioLimiterSettingsPanel view = (AudioLimiterSettingsPanel) panel;
            // Kept so that closeWithoutSave can restore the list that was hidden just above.
            view.recyclerView = recyclerView;
            view.showPanel();
        }
    }

    /**
     * Only hides the panel: nothing is saved and the settings list's visibility is left as it is.
     */
    public static void hideIfVisible(View anyView) {
        if (anyView == null) return;
        View root = anyView.getRootView();
        View panel = root.findViewById(id(anyView.getContext(), "container_audio_limiter"));
        if (panel != null && panel.getVisibility() == VISIBLE) {
            panel.setVisibility(GONE);
        }
    }

    @Override
    protected void onFinishInflate() {
        // Child views exist only once inflation has finished, so binding has to wait until this
        // point.
        super.onFinishInflate();
        bind();
    }

    @Override
    public void onClick(View v) {
        Object tag = v.getTag();
        // Rows carry their index as an Integer tag, set in bind. This is checked before the
        // buttons, and a click always steps forward.
        if (tag instanceof Integer) {
            int row = (Integer) tag;
            if (row >= 0 && row < rows.length) {
                cycle(row, 1);
            }
        } else if (v == confirmButton) {
            saveAndClose();
        } else if (v == cancelButton) {
            closeWithoutSave();
        } else if (v == defaultButton) {
            restoreDefaults();
        }
    }

    @Override
    public boolean onKey(View v, int keyCode, KeyEvent event) {
        // Only key-down events act, so one press steps a value once and not again on key-up.
        if (event.getAction() != KeyEvent.ACTION_DOWN) return false;
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Back discards the pending edits from any row, any button or the panel itself, since
            // all of them share this listener.
            closeWithoutSave();
            return true;
        }

        Object tag = v.getTag();
        if (tag instanceof Integer) {
            int row = (Integer) tag;
            if (keyCode == KeyEvent.KEYCODE_DPAD_LEFT) {
                cycle(row, -1);
                return true;
            }
            if (keyCode == KeyEvent.KEYCODE_DPAD_RIGHT
                    || keyCode == KeyEvent.KEYCODE_DPAD_CENTER
                    || keyCode == KeyEvent.KEYCODE_ENTER) {
                cycle(row, 1);
                return true;
            }
        }

        // Center and Enter on a button go through onClick so keyboard and touch behave the same.
        // Other keys return false, which leaves up/down focus movement to the framework.
        if ((keyCode == KeyEvent.KEYCODE_DPAD_CENTER || keyCode == KeyEvent.KEYCODE_ENTER)
                && (v == confirmButton || v == cancelButton || v == defaultButton)) {
            onClick(v);
            return true;
        }
        return false;
    }

    /**
     * Resolves view ids by name at runtime through Resources.getIdentifier, not through generated
     * constants; the lookups below null-check their results.
     */
    private static int id(Context context, String name) {
        return context.getResources().getIdentifier(name, "id", context.getPackageName());
    }

    private void bind() {
        rows[0] = findViewById(id(getContext(), "row_audio_limiter_enabled"));
        rows[1] = findViewById(id(getContext(), "row_audio_limiter_strength"));
        rows[2] = findViewById(id(getContext(), "row_audio_limiter_threshold"));
        rows[3] = findViewById(id(getContext(), "row_audio_limiter_ratio"));
        rows[4] = findViewById(id(getContext(), "row_audio_limiter_gain"));
        rows[5] = findViewById(id(getContext(), "row_audio_limiter_attack"));
        rows[6] = findViewById(id(getContext(), "row_audio_limiter_release"));

        values[0] = findViewById(id(getContext(), "text_audio_limiter_enabled_value"));
        values[1] = findViewById(id(getContext(), "text_audio_limiter_strength_value"));
        values[2] = findViewById(id(getContext(), "text_audio_limiter_threshold_value"));
        values[3] = findViewById(id(getContext(), "text_audio_limiter_ratio_value"));
        values[4] = findViewById(id(getContext(), "text_audio_limiter_gain_value"));
        values[5] = findViewById(id(getContext(), "text_audio_limiter_attack_value"));
        values[6] = findViewById(id(getContext(), "text_audio_limiter_release_value"));

        confirmButton = findViewById(id(getContext(), "button_audio_limiter_confirm"));
        cancelButton = findViewById(id(getContext(), "button_audio_limiter_cancel"));
        defaultButton = findViewById(id(getContext(), "button_audio_limiter_default"));

        // Each row's tag is its array index, which onClick and onKey read back to choose which
        // value to cycle.
        for (int i = 0; i < rows.length; i++) {
            if (rows[i] == null) continue;
            rows[i].setTag(i);
            rows[i].setFocusable(true);
            rows[i].setFocusableInTouchMode(true);
            rows[i].setOnClickListener(this);
            rows[i].setOnKeyListener(this);
        }
        bindButton(confirmButton);
        bindButton(cancelButton);
        bindButton(defaultButton);
        wireFocusOrder();

        // The container itself does not take focus, so focus lands on the rows and buttons; its
        // key listener still receives Back when it is reached.
        setFocusable(false);
        setFocusableInTouchMode(false);
        setOnKeyListener(this);
    }

    private void bindButton(View button) {
        if (button == null) return;
        button.setFocusable(true);
        button.setFocusableInTouchMode(true);
        button.setOnClickListener(this);
        button.setOnKeyListener(this);
    }

    private void wireFocusOrder() {
        for (int i = 0; i < rows.length; i++) {
            if (rows[i] == null) continue;
            // Links each row up and down only to neighbours that were found, so a missing row
            // breaks the chain at that point.
            if (i > 0 && rows[i - 1] != null) rows[i].setNextFocusUpId(rows[i - 1].getId());
            if (i < rows.length - 1 && rows[i + 1] != null) rows[i].setNextFocusDownId(rows[i + 1].getId());
        }
        View lastRow = rows[rows.length - 1];
        // Moving down from the last row goes to confirm, and every button points up to that row.
        if (lastRow != null && confirmButton != null) lastRow.setNextFocusDownId(confirmButton.getId());

        // Buttons run left to right as confirm, cancel, default, with no wrap at either end.
        setButtonFocus(confirmButton, lastRow, null, cancelButton);
        setButtonFocus(cancelButton, lastRow, confirmButton, defaultButton);
        setButtonFocus(defaultButton, lastRow, cancelButton, null);
    }

    private static void setButtonFocus(View button, View upRow, View left, View right) {
        if (button == null) return;
        if (upRow != null) button.setNextFocusUpId(upRow.getId());
        if (left != null) button.setNextFocusLeftId(left.getId());
        if (right != null) button.setNextFocusRightId(right.getId());
    }

    private void showPanel() {
        loadSaved();
        refreshText();
        setVisibility(VISIBLE);
        // The first row gets focus so the remote can use the panel right away.
        if (rows[0] != null) rows[0].requestFocus();
    }

    private void loadSaved() {
        Context context = getContext();
        pendingEnabled = AudioLimiterConfig.isEnabled(context);
        pendingPreset = AudioLimiterConfig.getPreset(context);
        pendingThresholdDb = AudioLimiterConfig.getThresholdDb(context);
        pendingRatioX10 = AudioLimiterConfig.getRatioX10(context);
        pendingGainX10 = AudioLimiterConfig.getGainX10(context);
        pendingAttackMs = AudioLimiterConfig.getAttackMs(context);
        pendingReleaseMs = AudioLimiterConfig.getReleaseMs(context);
    }

    private void restoreDefaults() {
        // Only the pending state changes; nothing is stored until confirm is pressed.
        pendingEnabled = true;
        applyPreset(AudioLimiterConfig.PRESET_STANDARD);
        refreshText();
    }

    private void cycle(int row, int direction) {
        // 单独调整参数后，预设切换为 3 = 自定义
        switch (row) {
            case 0:
                // Toggles regardless of direction and leaves the preset alone.
                pendingEnabled = !pendingEnabled;
                break;
            case 1:
                // Steps through the four presets. Landing on custom (3) keeps the current
                // parameters, because applyPreset assigns nothing for it.
                applyPreset(wrap(pendingPreset, PRESET_TEXTS.length, direction));
                break;
            case 2:
                // An unknown stored value falls back to the given index before stepping. For
                // example, a threshold of -20 is not in the table, so it uses index 1; right then
                // gives index 2 (-30) and left gives index 0 (-18).
                pendingThresholdDb = THRESHOLDS[wrap(indexOf(THRESHOLDS, pendingThresholdDb, 1),
                        THRESHOLDS.length, direction)];
                // Changing any single parameter marks the preset as custom, so the strength label
                // no longer names a preset the values don't match.
                pendingPreset = AudioLimiterConfig.PRESET_CUSTOM;
                break;
            case 3:
                pendingRatioX10 = RATIOS_X10[wrap(indexOf(RATIOS_X10, pendingRatioX10, 2),
                        RATIOS_X10.length, direction)];
                pendingPreset = AudioLimiterConfig.PRESET_CUSTOM;
                break;
            case 4:
                pendingGainX10 = GAINS_X10[wrap(indexOf(GAINS_X10, pendingGainX10, 2),
                        GAINS_X10.length, direction)];
                pendingPreset = AudioLimiterConfig.PRESET_CUSTOM;
                break;
            case 5:
                pendingAttackMs = ATTACK_MS[wrap(indexOf(ATTACK_MS, pendingAttackMs, 0),
                        ATTACK_MS.length, direction)];
                pendingPreset = AudioLimiterConfig.PRESET_CUSTOM;
                break;
            case 6:
                pendingReleaseMs = RELEASE_MS[wrap(indexOf(RELEASE_MS, pendingReleaseMs, 1),
                        RELEASE_MS.length, direction)];
                pendingPreset = AudioLimiterConfig.PRESET_CUSTOM;
                break;
            // Out-of-range row tags return before refreshText, so nothing is redrawn.
            default:
                return;
        }
        refreshText();
    }

    private void applyPreset(int preset) {
        // The value is passed through AudioLimiterConfig.clampPreset before the comparisons below,
        // so these branches only see the clamped value.
        pendingPreset = AudioLimiterConfig.clampPreset(preset);
        // 0 = 轻度, 2 = 强力, 1 = 标准；自定义保留当前参数
        if (pendingPreset == AudioLimiterConfig.PRESET_LIGHT) {
            pendingThresholdDb = -18;
            pendingRatioX10 = 60;
            pendingGainX10 = 12;
            pendingAttackMs = 10;
            pendingReleaseMs = 500;
        } else if (pendingPreset == AudioLimiterConfig.PRESET_STRONG) {
            pendingThresholdDb = -30;
            pendingRatioX10 = 160;
            pendingGainX10 = 15;
            pendingAttackMs = 3;
            pendingReleaseMs = 250;
        } else if (pendingPreset == AudioLimiterConfig.PRESET_STANDARD) {
            // Standard shares gain, attack and release with strong and differs in threshold and
            // ratio. All preset values are entries of the cycle tables, so indexOf finds them.
            pendingThresholdDb = -24;
            pendingRatioX10 = 120;
            pendingGainX10 = 15;
            pendingAttackMs = 3;
            pendingReleaseMs = 250;
        }
    }

    private void refreshText() {
        setText(0, pendingEnabled ? ENABLED_TEXTS[0] : ENABLED_TEXTS[1]);
        setText(1, AudioLimiterConfig.presetName(pendingPreset));
        setText(2, pendingThresholdDb + " dB");
        // Integer division shows whole ratios only: 120 becomes "12" and 60 becomes "6".
        setText(3, String.valueOf(pendingRatioX10 / 10));
        setText(4, formatX10(pendingGainX10) + "x");
        setText(5, formatMs(pendingAttackMs));
        setText(6, formatMs(pendingReleaseMs));
    }

    private void setText(int row, String value) {
        // Labels that were not found during bind are skipped.
        if (values[row] != null) values[row].setText(value);
    }

    private void saveAndClose() {
        // Save runs before the summary refresh because getSummary is given only the context, so it
        // can reflect only what has been stored.
        AudioLimiterConfig.save(getContext(), pendingEnabled, pendingPreset, pendingThresholdDb,
                pendingRatioX10, pendingGainX10, pendingAttackMs, pendingReleaseMs);
        refreshSettingSummary();
        closeWithoutSave();
    }

    private void closeWithoutSave() {
        // Leaves the pending fields as they are; the next showPanel overwrites them from storage.
        setVisibility(GONE);
        if (recyclerView != null) {
            recyclerView.setVisibility(VISIBLE);
            recyclerView.requestFocus();
        }
    }

    // 通过反射更新设置列表中对应条目的摘要文字
    private void refreshSettingSummary() {
        if (recyclerView == null) return;
        try {
            // Walks the list's adapter by reflection: getAdapter, a public items field that must
            // be a List, the entry at SETTING_INDEX, its setInfo(String), then notifyItemChanged.
            // Any failure, such as a missing member or a shorter list, is caught and leaves the
            // old summary showing.
            Object adapter = recyclerView.getClass().getMethod("getAdapter").invoke(recyclerView);
            if (adapter == null) return;
            Object items = adapter.getClass().getField("items").get(adapter);
            if (!(items instanceof List)) return;
            List<?> list = (List<?>) items;
            if (list.size() <= SETTING_INDEX) return;
            Object item = list.get(SETTING_INDEX);
            item.getClass().getMethod("setInfo", String.class)
                    .invoke(item, AudioLimiterConfig.getSummary(getContext()));
            adapter.getClass().getMethod("notifyItemChanged", int.class)
                    .invoke(adapter, SETTING_INDEX);
        } catch (Throwable ignored) {
        }
    }

    /**
     * Wraps in both directions. For example, wrap(0, 4, -1) gives -1, then 3 after adding 4;
     * wrap(3, 4, 1) gives 4 % 4 = 0.
     */
    private static int wrap(int value, int count, int direction) {
        int result = value + direction;
        while (result < 0) result += count;
        return result % count;
    }

    /**
     * The fallback index is returned when the target is not in the table, so a stored value
     * outside the table still cycles from a fixed position.
     */
    private static int indexOf(int[] values, int target, int fallback) {
        for (int i = 0; i < values.length; i++) {
            if (values[i] == target) return i;
        }
        return fallback;
    }

    /**
     * Shows one decimal for a value held in tenths: 15 becomes "1.5" and 12 becomes "1.2".
     */
    private static String formatX10(int value) {
        int whole = value / 10;
        int frac = Math.abs(value % 10);
        return whole + "." + frac;
    }

    /**
     * Values under a second are zero-padded to three digits and then lose trailing zeros: 3
     * becomes "0.003s", 10 becomes "0.01s" and 250 becomes "0.25s". The length > 1 guard keeps 0
     * as "0.0s".
     */
    private static String formatMs(int ms) {
        if (ms < 1000) {
            String frac = String.valueOf(ms);
            while (frac.length() < 3) frac = "0" + frac;
            while (frac.length() > 1 && frac.endsWith("0")) {
                frac = frac.substring(0, frac.length() - 1);
            }
            return "0." + frac + "s";
        }
        // At or above a second only whole seconds are printed, with ".0" added, so 1000 becomes
        // "1.0s".
        return (ms / 1000) + ".0s";
    }
}
