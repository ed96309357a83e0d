package com.xx.blbl.ui.fragment.user

import android.view.View
import com.xx.blbl.ui.BaseFragment

class FollowingFollowerFragment : BaseFragment() {
    override fun getLayoutId(): Int = TODO("pages")

    override fun setupViews(view: View): Unit = TODO("pages")
}
