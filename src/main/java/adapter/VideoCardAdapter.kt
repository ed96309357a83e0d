package adapter

import C5.VideoNavigator
import C5.WatchLaterLongPressKeyListener
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.xx.blbl.R
import com.xx.blbl.model.video.VideoModel

/**
 * A list of video cards. Holding centre/enter on a card adds it to watch later; a click opens it
 * with the whole list.
 */
class VideoCardAdapter : RecyclerView.Adapter<VideoCardViewHolder>() {
    @JvmField
    val items = ArrayList<VideoModel>()

    override fun getItemCount() = items.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): VideoCardViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.item_video_card, parent, false)
        val holder = VideoCardViewHolder(view)
        view.setOnKeyListener(WatchLaterLongPressKeyListener(holder))
        view.setOnClickListener {
            val video = holder.video ?: return@setOnClickListener
            // A copy, so a later change of items leaves the opened page's list alone
            VideoNavigator.openVideoWithList(it.context, video, ArrayList(items), true)
        }
        return holder
    }

    override fun onBindViewHolder(holder: VideoCardViewHolder, position: Int) {
        val video = items[position]
        holder.video = video
        holder.itemView.findViewById<TextView>(R.id.textVideoTitle).text = video.title
        holder.itemView.findViewById<TextView>(R.id.textVideoOwner).text = video.owner?.name
    }
}
