package com.xx.blbl.ui.fragment

import android.widget.TextView

/** Callbacks that list rows report through. */
interface BaseItemCallback {
    /** A row reports the text its info view now shows. */
    interface InfoCallback {
        fun onInfoCallback(textView: TextView, position: Int)
    }
}
