package com.xx.blbl.ui.fragment.detail

import C5.VideoNavigator
import adapter.VideoCardAdapter
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import archive.AuthorArchiveHolder
import com.xx.blbl.R
import com.xx.blbl.model.video.OwnerModel
import com.xx.blbl.model.video.VideoModel
import com.xx.blbl.network.NetResultCallback
import com.xx.blbl.network.NetworkManager
import com.xx.blbl.network.response.BaseResponse
import com.xx.blbl.network.response.UserVideoListResponse
import com.xx.blbl.ui.BaseFragment
import com.xx.blbl.ui.fragment.AuthorArchiveCache

/**
 * An uploader's space: name, id and avatar, links to the following and follower lists, and the
 * uploader's videos, from AuthorArchiveCache when it holds them, else page by page from the API.
 */
class UserSpaceFragment : BaseFragment() {
    lateinit var holder: AuthorArchiveHolder
    private var loading = false

    override fun getLayoutId() = R.layout.fragment_page

    override fun setupViews(view: View) {
        val args = requireArguments()
        val mid = args.getString("mid", "")
        val name = args.getString("name", "")
        val avatar = args.getString("avatar", "")
        view.findViewById<TextView>(R.id.textPageTitle).text = name
        view.findViewById<TextView>(R.id.textPageInfo).text = getString(R.string.page_user, mid, avatar)
        view.addPageButton(R.id.buttonFollowing, R.string.page_following) { VideoNavigator.openFollowingList(0, requireActivity(), mid) }
        view.addPageButton(R.id.buttonFollowers, R.string.page_followers) { VideoNavigator.openFollowingList(1, requireActivity(), mid) }
        // The page takes the D-pad focus from the one it covers: its first button
        view.post { view.requestFocus() }
        val recyclerView = view.findViewById<RecyclerView>(R.id.recyclerviewPage)
        recyclerView.layoutManager = GridLayoutManager(view.context, 4)
        val adapter = VideoCardAdapter()
        recyclerView.adapter = adapter
        // The target is the uploader's video on the page this one was opened from
        val target = parentFragmentManager.fragments.asReversed().firstNotNullOfOrNull { page ->
            (page.arguments?.getSerializable("model") as? VideoModel)?.takeIf { it.owner?.mid == mid }
        }
        holder = AuthorArchiveHolder(OwnerModel(mid, name, avatar), adapter, recyclerView, target)
        recyclerView.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                if (!recyclerView.canScrollVertically(1)) loadMore()
            }
        })
        if (AuthorArchiveCache.getCachedList(mid) != null) {
            AuthorArchiveCache.bindCachedArchive(holder, true)
        } else {
            loadMore()
        }
    }

    /** Requests the holder's next page; the answer goes into the cache, which rebinds the list. */
    fun loadMore() {
        val mid = holder.owner?.mid
        if (loading || !holder.hasMore || mid.isNullOrEmpty()) return
        loading = true
        val page = holder.page
        NetworkManager().getUserVideos(mid, page, PAGE_SIZE, object : NetResultCallback {
            override fun onResponse(result: Any?) = onVideos(mid, page, result)

            override fun onFailure(error: Throwable?) {
                loading = false
            }
        })
    }

    /** Puts an answered page into the cache and binds the cache's list; the first page scrolls to the target. */
    fun onVideos(mid: String, page: Int, result: Any?) {
        loading = false
        val data = (result as? BaseResponse<*>)?.data as? UserVideoListResponse ?: return
        AuthorArchiveCache.putCache(mid, data.list ?: ArrayList(), page, data.hasMore)
        AuthorArchiveCache.bindCachedArchive(holder, page == 1)
    }

    companion object {
        const val PAGE_SIZE = 20
    }
}
