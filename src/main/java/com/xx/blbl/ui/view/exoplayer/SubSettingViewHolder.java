/*
 * Holds one settings-list row for a RecyclerView, looking up its text and check views once so that
 * binding code can reach them directly without repeated lookups.
 */
package com.xx.blbl.ui.view.exoplayer;

import android.annotation.SuppressLint;
import android.os.Build;
import android.view.View;
import android.widget.TextView;

import androidx.media3.common.util.Util;
import androidx.recyclerview.widget.RecyclerView;

import com.xx.blbl.R;

public class SubSettingViewHolder extends RecyclerView.ViewHolder {
    public final TextView textView;
    public final View checkView;

    @SuppressLint("UnsafeOptInUsageError")
    public SubSettingViewHolder(View itemView) {
        super(itemView);
        // The row itself is made focusable only below API 26; newer versions keep the item view's
        // existing focusability.
        if (Util.SDK_INT < Build.VERSION_CODES.O) {
            itemView.setFocusable(true);
        }
        textView = itemView.findViewById(R.id.exo_text);
        checkView = itemView.findViewById(R.id.exo_check);
    }
}
