package com.xx.blbl.ui.fragment.detail

import android.view.LayoutInflater
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import com.xx.blbl.R

/** Adds a focusable text button with the given id and label to a page's button row. */
fun View.addPageButton(id: Int, label: Int, onClick: () -> Unit) {
    val row = findViewById<LinearLayout>(R.id.layoutPageButtons)
    val button = LayoutInflater.from(context).inflate(R.layout.item_page_button, row, false) as TextView
    button.id = id
    button.setText(label)
    button.setOnClickListener { onClick() }
    row.addView(button)
}
