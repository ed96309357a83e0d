package adapter

import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.xx.blbl.model.video.VideoModel

/** A list of video cards. */
class VideoCardAdapter : RecyclerView.Adapter<VideoCardViewHolder>() {
    @JvmField
    val items = ArrayList<VideoModel>()

    override fun getItemCount() = items.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): VideoCardViewHolder = TODO("pages")

    override fun onBindViewHolder(holder: VideoCardViewHolder, position: Int): Unit = TODO("pages")
}
