package archive

import adapter.VideoCardAdapter
import androidx.recyclerview.widget.RecyclerView
import com.xx.blbl.model.video.OwnerModel
import com.xx.blbl.model.video.VideoModel

/** An uploader's video list as a page shows it. */
class AuthorArchiveHolder(
    var owner: OwnerModel?,
    var adapter: VideoCardAdapter?,
    var recyclerView: RecyclerView?,
    var targetVideo: VideoModel? = null,
) {
    var page = 1
    var hasMore = true
}
