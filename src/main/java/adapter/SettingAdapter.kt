package adapter

import android.annotation.SuppressLint
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.xx.blbl.R
import com.xx.blbl.model.SettingModel
import com.xx.blbl.ui.fragment.BaseItemCallback

/** The settings list: one row per SettingModel, its label and its value. */
class SettingAdapter : RecyclerView.Adapter<SettingAdapter.RowHolder>() {

    @JvmField
    val items = ArrayList<SettingModel>()

    private var infoCallback: BaseItemCallback.InfoCallback? = null

    /** Gets a clicked row's info view and position. */
    var onItemClick: ((TextView, Int) -> Unit)? = null

    @SuppressLint("NotifyDataSetChanged")
    fun setItems(list: List<SettingModel>) {
        items.clear()
        items.addAll(list)
        notifyDataSetChanged()
    }

    fun setInfoCallback(callback: BaseItemCallback.InfoCallback?) {
        infoCallback = callback
    }

    override fun getItemCount() = items.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        RowHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_setting, parent, false)).also { holder ->
            holder.itemView.setOnClickListener { onItemClick?.invoke(holder.info, holder.bindingAdapterPosition) }
        }

    /** A row whose info view changed its own text reports it, so the list behind it keeps the text. */
    fun reportInfo(textView: TextView, position: Int) {
        infoCallback?.onInfoCallback(textView, position)
    }

    override fun onBindViewHolder(holder: RowHolder, position: Int) {
        val item = items[position]
        holder.title.text = item.title
        holder.info.text = item.info
    }

    class RowHolder(view: View) : RecyclerView.ViewHolder(view) {
        val title: TextView = view.findViewById(R.id.textSettingTitle)
        val info: TextView = view.findViewById(R.id.textSettingInfo)
    }
}
