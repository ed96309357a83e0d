/*
 * Maps watch-history entries to VideoModels: ids come from the nested history record, with 0 when
 * it is absent, and progress goes from seconds to milliseconds.
 */
package C5

import com.xx.blbl.model.video.HistoryVideoModel
import com.xx.blbl.model.video.VideoModel

/** Turns history entries into the VideoModels the player and detail pages take. */
object HistoryVideoConverter {
    @JvmStatic
    fun toVideoModel(history: HistoryVideoModel): VideoModel {
        val entry = history.history
        // Progress 90 becomes 90000; the entry's own bvid wins over the record's.
        return VideoModel(
            aid = entry?.oid ?: 0L,
            bvid = history.bvid ?: entry?.bvid,
            cid = entry?.cid ?: 0L,
            epid = entry?.epid ?: 0L,
            title = history.title,
            redirect_url = history.uri,
            progress = history.progress * 1000L,
        )
    }

    @JvmStatic
    fun toVideoModels(list: List<HistoryVideoModel>): ArrayList<VideoModel> =
        list.mapTo(ArrayList()) { toVideoModel(it) }
}
