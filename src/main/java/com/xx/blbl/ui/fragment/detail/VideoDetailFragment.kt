package com.xx.blbl.ui.fragment.detail

import android.view.View
import com.xx.blbl.ui.BaseFragment

class VideoDetailFragment : BaseFragment() {
    override fun getLayoutId(): Int = TODO("pages")

    override fun setupViews(view: View): Unit = TODO("pages")
}
