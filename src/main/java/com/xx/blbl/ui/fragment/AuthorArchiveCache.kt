/*
 * Keeps, for each mid, a list of videos with its next page number, has-more flag and last-access
 * time in four parallel maps, which removeCache and clearAll always clear together. Each read goes
 * through getCachedList, which drops an entry idle past the limit and refreshes its time on a hit,
 * so getCachedPage and hasMore fall back to 1 and true once it expires. putCache merges each
 * fetched page without duplicates, and bindCachedArchive copies a hit into the holder's adapter
 * and finds the target video.
 */
package com.xx.blbl.ui.fragment

import archive.AuthorArchiveHolder
import com.xx.blbl.model.video.VideoModel

object AuthorArchiveCache {
    /**
     * When a new mid arrives while 4 lists are held, every entry is dropped, not only the oldest.
     */
    private const val MAX_CACHE_USERS = 4
    private const val MAX_CACHE_TIME = 30 * 60 * 1000L // 30分钟过期

    private val listCache = HashMap<String, ArrayList<VideoModel>>()
    private val pageNumberCache = HashMap<String, Int>()
    private val hasMoreCache = HashMap<String, Boolean>()
    private val timestampCache = HashMap<String, Long>()

    fun getCachedList(mid: String?): ArrayList<VideoModel>? {
        if (mid == null) return null
        val timestamp = timestampCache[mid]
        // Expiry counts from the last access, since each hit resets the timestamp below.
        if (timestamp != null && System.currentTimeMillis() - timestamp > MAX_CACHE_TIME) {
            removeCache(mid)
            return null
        }
        val list = listCache[mid]
        if (list != null) {
            timestampCache[mid] = System.currentTimeMillis()
        }
        return list
    }

    fun getCachedPage(mid: String?): Int {
        // Going through getCachedList applies expiry first, so an expired page number is never
        // returned.
        return if (getCachedList(mid) != null) pageNumberCache[mid] ?: 1 else 1
    }

    fun hasMore(mid: String?): Boolean {
        return if (getCachedList(mid) != null) hasMoreCache[mid] ?: true else true
    }

    fun putCache(mid: String?, videos: List<VideoModel>?, page: Int, hasMore: Boolean) {
        if (mid == null || videos == null) return
        var cached = getCachedList(mid)
        if (cached == null) {
            if (listCache.size >= MAX_CACHE_USERS) {
                clearAll()
            }
            cached = ArrayList()
            listCache[mid] = cached
        }
        for (video in videos) {
            if (indexOfVideo(cached, video) < 0) {
                cached.add(video)
            }
        }
        // Stores the next page to request: putting page 2 makes getCachedPage return 3.
        pageNumberCache[mid] = page + 1
        hasMoreCache[mid] = hasMore
        timestampCache[mid] = System.currentTimeMillis()
    }

    fun indexOfVideo(list: ArrayList<VideoModel>?, target: VideoModel?): Int {
        if (list == null || target == null) return -1
        val targetAid = target.aid
        val targetBvid = target.bvid
        for (i in list.indices) {
            val video = list[i]
            // A match on either aid or bvid counts as the same video, so it is not added twice.
            if (targetAid == video.aid || targetBvid == video.bvid) {
                return i
            }
        }
        return -1
    }

    private fun removeCache(mid: String) {
        listCache.remove(mid)
        pageNumberCache.remove(mid)
        hasMoreCache.remove(mid)
        timestampCache.remove(mid)
    }

    fun clearAll() {
        listCache.clear()
        pageNumberCache.clear()
        hasMoreCache.clear()
        timestampCache.clear()
    }

    /**
     * 如果缓存命中，把数据绑到当前 holder 上，必要时滚动到目标视频对应的位置。
     * 返回值是计算出来的目标 index（-1 表示没命中或没找到）。
     */
    fun bindCachedArchive(holder: AuthorArchiveHolder?, scrollToTarget: Boolean): Int {
        if (holder == null) return -1
        val user = holder.owner ?: return -1
        val mid = user.mid
        val cached = getCachedList(mid) ?: return -1

        val adapter = holder.adapter ?: return -1
        // The adapter gets its own copy of the cached items, not the cache's list.
        adapter.items.apply {
            clear()
            addAll(cached)
        }
        adapter.notifyDataSetChanged()

        holder.page = getCachedPage(mid)
        holder.hasMore = hasMore(mid)

        val index = indexOfVideo(cached, holder.targetVideo)
        if (scrollToTarget && index >= 0) {
            // Posted so the scroll runs later on the view's queue, after the data change has been
            // notified.
            holder.recyclerView?.post {
                holder.recyclerView?.smoothScrollToPosition(index)
            }
        }
        return index
    }
}
