package com.xx.blbl.ui.fragment.detail

import C5.NormalEntryResumeHelper
import C5.VideoNavigator
import adapter.VideoCardAdapter
import android.annotation.SuppressLint
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.xx.blbl.R
import com.xx.blbl.model.video.VideoModel
import com.xx.blbl.model.video.detail.VideoDetailModel
import com.xx.blbl.network.NetResultCallback
import com.xx.blbl.network.NetworkManager
import com.xx.blbl.network.response.BaseResponse
import com.xx.blbl.ui.BaseFragment

/**
 * A video's detail page: its title, uploader, counts and description, the list it was opened
 * with (else the related videos), and buttons to play it, open the uploader's space or its season.
 */
class VideoDetailFragment : BaseFragment() {
    val adapter = VideoCardAdapter()

    override fun getLayoutId() = R.layout.fragment_page

    override fun setupViews(view: View) {
        val model = requireArguments().getSerializable("model") as VideoModel
        @Suppress("UNCHECKED_CAST")
        val list = requireArguments().getSerializable("list") as ArrayList<VideoModel>?
        view.findViewById<TextView>(R.id.textPageTitle).text = model.title
        showInfo(view, model)
        view.addPageButton(R.id.buttonPlay, R.string.page_play) { NormalEntryResumeHelper.start(requireActivity(), model, list) }
        view.addPageButton(R.id.buttonUploader, R.string.page_uploader) {
            // The uploader is known once the model or the detail answer names one
            model.owner?.let { VideoNavigator.openUserSpace(requireActivity(), it.mid, it.name, it.face) }
        }
        if (model.sid != 0L || model.epid != 0L) {
            view.addPageButton(R.id.buttonSeries, R.string.page_series) {
                VideoNavigator.openSeriesDetail(requireActivity(), model.sid, model.epid.takeIf { it != 0L }, model.title ?: "")
            }
        }
        // The page takes the D-pad focus from the one it covers: its first button
        view.post { view.requestFocus() }
        val recyclerView = view.findViewById<RecyclerView>(R.id.recyclerviewPage)
        recyclerView.layoutManager = LinearLayoutManager(view.context, RecyclerView.HORIZONTAL, false)
        recyclerView.adapter = adapter
        list?.let { adapter.items.addAll(it) }
        NetworkManager().getVideoDetail(model.aid, model.bvid, object : NetResultCallback {
            override fun onResponse(result: Any?) {
                ((result as? BaseResponse<*>)?.data as? VideoDetailModel)?.let { onDetail(model, list == null, it) }
            }

            override fun onFailure(error: Throwable?) {}
        })
    }

    /** Fills what the arguments lacked from the detail answer; its related videos fill an empty list. */
    @SuppressLint("NotifyDataSetChanged")
    fun onDetail(model: VideoModel, showRelated: Boolean, detail: VideoDetailModel) {
        val root = view ?: return
        detail.view?.let {
            model.owner = it.owner ?: model.owner
            model.stat = it.stat ?: model.stat
            model.desc = it.desc ?: model.desc
        }
        showInfo(root, model)
        if (showRelated && detail.related != null) {
            adapter.items.addAll(detail.related!!)
            adapter.notifyDataSetChanged()
        }
    }

    private fun showInfo(view: View, model: VideoModel) {
        view.findViewById<TextView>(R.id.textPageInfo).text = listOfNotNull(
            model.owner?.name?.let { getString(R.string.page_owner, it) },
            model.stat?.let { getString(R.string.page_stat, it.view, it.danmaku, it.like) },
            model.desc,
        ).joinToString("\n")
    }
}
