package adapter

import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.xx.blbl.model.video.VideoModel

/** A video card; video is the one it shows. */
class VideoCardViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
    @JvmField
    var video: VideoModel? = null
}
