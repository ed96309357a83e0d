package com.xx.blbl.ui.fragment.user

import android.view.View
import android.widget.TextView
import com.xx.blbl.R
import com.xx.blbl.ui.BaseFragment

/** A user's following (type 0) or followers (type 1) page, named by the user's id. */
class FollowingFollowerFragment : BaseFragment() {
    override fun getLayoutId() = R.layout.fragment_page

    override fun setupViews(view: View) {
        val userId = requireArguments().getString("userId", "")
        val title = if (requireArguments().getInt("type") == 0) R.string.page_following_title else R.string.page_followers_title
        view.findViewById<TextView>(R.id.textPageTitle).text = getString(title, userId)
    }
}
