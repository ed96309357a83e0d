/*
 * Binds any list to video-card rows: each row's two texts come from the lines function, and its
 * click hands the bound item to open.
 */
package adapter

import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.xx.blbl.R

/** Cards of [items], each with the two lines [lines] gives; a click runs [open] with the card's item. */
class CardAdapter<T>(
    val items: List<T>,
    val lines: (T) -> Pair<String?, String?>,
    val open: (T) -> Unit,
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    override fun getItemCount() = items.size

    /**
     * The holder has no fields of its own, so each bind looks its text views up again.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) = object : RecyclerView.ViewHolder(
        LayoutInflater.from(parent.context).inflate(R.layout.item_video_card, parent, false)
    ) {}

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val item = items[position]
        val (title, second) = lines(item)
        holder.itemView.findViewById<TextView>(R.id.textVideoTitle).text = title
        holder.itemView.findViewById<TextView>(R.id.textVideoOwner).text = second
        // The listener is set again at each bind, so a recycled row opens the item it now shows.
        holder.itemView.setOnClickListener { open(item) }
    }
}
