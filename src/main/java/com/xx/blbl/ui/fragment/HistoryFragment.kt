/*
 * Shows the watch history as a four-column card grid. setupViews binds the adapter to the shared
 * items list and requests 20 entries, with this fragment as the callback for the answer.
 * onResponse replaces items wholesale and redraws the grid, while a failure only writes its
 * message. A card click hands the tapped entry and the whole list to VideoNavigator.
 */
package com.xx.blbl.ui.fragment

import C5.VideoNavigator
import adapter.CardAdapter
import android.annotation.SuppressLint
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.xx.blbl.R
import com.xx.blbl.model.video.HistoryVideoModel
import com.xx.blbl.network.NetResultCallback
import com.xx.blbl.network.NetworkManager
import com.xx.blbl.network.response.BaseResponse
import com.xx.blbl.network.response.HistoryListResponse
import com.xx.blbl.ui.BaseFragment

/** The watch-history tab: the latest history entries; each opens through VideoNavigator. */
class HistoryFragment : BaseFragment(), NetResultCallback {
    /**
     * The adapter and every click read this one list, so it is refilled in place and never
     * reassigned.
     */
    val items = ArrayList<HistoryVideoModel>()
    private val adapter = CardAdapter(items, { it.title to getString(R.string.page_history_progress, it.progress) }) {
        VideoNavigator.openHistoryItemWithList(requireActivity(), it, items)
    }

    override fun getLayoutId() = R.layout.fragment_page

    override fun setupViews(view: View) {
        view.findViewById<TextView>(R.id.textPageTitle).setText(R.string.tab_history)
        val recyclerView = view.findViewById<RecyclerView>(R.id.recyclerviewPage)
        recyclerView.layoutManager = GridLayoutManager(view.context, 4)
        recyclerView.adapter = adapter
        NetworkManager().getHistory(0, 0, null, 20, this)
    }

    @SuppressLint("NotifyDataSetChanged")
    override fun onResponse(result: Any?) {
        val response = result as? BaseResponse<*>
        // Cleared even when the answer has no list, so a failed or empty answer leaves an empty
        // grid.
        items.clear()
        (response?.data as? HistoryListResponse)?.list?.let { items.addAll(it) }
        adapter.notifyDataSetChanged()
        // A non-zero answer (signed out: -101) shows its message, like a failed request
        if (response?.code != 0) view?.findViewById<TextView>(R.id.textPageInfo)?.text = response?.message
    }

    override fun onFailure(error: Throwable?) {
        // The view is null once it is destroyed, and then the message is skipped.
        view?.findViewById<TextView>(R.id.textPageInfo)?.text = error?.message
    }
}
