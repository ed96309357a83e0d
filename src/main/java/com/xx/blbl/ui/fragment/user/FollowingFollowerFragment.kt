package com.xx.blbl.ui.fragment.user

import C5.VideoNavigator
import adapter.CardAdapter
import android.annotation.SuppressLint
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.xx.blbl.R
import com.xx.blbl.network.NetResultCallback
import com.xx.blbl.network.NetworkManager
import com.xx.blbl.network.response.BaseResponse
import com.xx.blbl.network.response.RelationListResponse
import com.xx.blbl.network.response.RelationUserModel
import com.xx.blbl.ui.BaseFragment

/**
 * A user's following (type 0) or followers (type 1) page, named by the user's id: the first page
 * of that list, one row a user (name and sign); a row opens that user's space.
 */
class FollowingFollowerFragment : BaseFragment(), NetResultCallback {
    val users = ArrayList<RelationUserModel>()
    private val adapter = CardAdapter(users, { it.uname to it.sign }) {
        VideoNavigator.openUserSpace(requireActivity(), it.mid, it.uname, it.face)
    }

    override fun getLayoutId() = R.layout.fragment_page

    override fun setupViews(view: View) {
        val userId = requireArguments().getString("userId", "")
        val type = requireArguments().getInt("type")
        val title = if (type == 0) R.string.page_following_title else R.string.page_followers_title
        view.findViewById<TextView>(R.id.textPageTitle).text = getString(title, userId)
        val recyclerView = view.findViewById<RecyclerView>(R.id.recyclerviewPage)
        recyclerView.layoutManager = LinearLayoutManager(view.context)
        recyclerView.adapter = adapter
        NetworkManager().getRelations(type, userId, 1, PAGE_SIZE, this)
    }

    /** Shows the answered users; a non-zero answer shows its message, an empty list a line saying so. */
    @SuppressLint("NotifyDataSetChanged")
    override fun onResponse(result: Any?) {
        val root = view ?: return
        val response = result as? BaseResponse<*>
        users.clear()
        (response?.data as? RelationListResponse)?.list?.let { users.addAll(it) }
        adapter.notifyDataSetChanged()
        root.findViewById<TextView>(R.id.textPageInfo).text = when {
            response?.code != 0 -> response?.message
            users.isEmpty() -> getString(R.string.page_users_empty)
            else -> ""
        }
        // The page takes the D-pad focus from the one it covers: its first row
        root.post { root.requestFocus() }
    }

    override fun onFailure(error: Throwable?) {
        view?.findViewById<TextView>(R.id.textPageInfo)?.text = error?.message
    }

    companion object {
        const val PAGE_SIZE = 50
    }
}
