package com.xx.blbl.ui.view.exoplayer

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.xx.blbl.R
import com.xx.blbl.model.player.VideoCodecEnum

/**
 * The player's overflow settings: a list of groups (speed, aspect ratio, resolution, audio, codec,
 * subtitles; a group with no options is left out). Picking a group lists its options with the
 * current one checked; picking an option applies it and reports it.
 */
class MyPlayerSettingView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : FrameLayout(context, attrs) {

    var onPlayerSettingInnerChange: OnPlayerSettingInnerChange? = null

    /** Gets every pick but the speed, which goes to [onPlayerSettingInnerChange]. */
    var listener: OnVideoSettingChangeListener? = null

    /** Runs after an option is picked. */
    var onOptionPicked: (() -> Unit)? = null

    /** Option names the player page offers; the subtitle group adds an "off" option after them. */
    var resolutions: List<String> = emptyList()
    var audios: List<String> = emptyList()
    var subtitles: List<String> = emptyList()

    private var speed = 1f
    private val selected = IntArray(GROUP_SUBTITLE + 1)

    /** The group whose options are listed, or -1 while the groups are listed. */
    var openGroup = -1
        private set
    private var lastGroup = GROUP_SPEED
    /** The row that takes focus once bound: the checked option, or the group last opened. */
    private var focusPosition = -1
    private var rows: List<String> = emptyList()
    private var rowGroups: List<Int> = emptyList()
    private val groupNames = resources.getStringArray(R.array.player_setting_groups)
    private val adapter = RowAdapter()
    private val list = RecyclerView(context)

    init {
        list.layoutManager = LinearLayoutManager(context)
        list.adapter = adapter
        addView(list, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT))
        showGroups()
    }

    fun getCurrentSpeed(): Float = speed

    fun setCurrentSpeed(speed: Float) {
        this.speed = speed
        refresh()
    }

    /** Marks the current option of a group (GROUP_ASPECT to GROUP_SUBTITLE). */
    fun select(group: Int, index: Int) {
        selected[group] = index
        refresh()
    }

    fun showGroups() {
        openGroup = -1
        refresh(focus = true)
    }

    /** Goes from the options back to the groups; false when the groups are already listed. */
    fun back(): Boolean {
        if (openGroup < 0) return false
        showGroups()
        return true
    }

    private fun options(group: Int): List<String> = when (group) {
        GROUP_SPEED -> SPEEDS.map { "${it}x" }
        GROUP_ASPECT -> resources.getStringArray(R.array.player_aspect_ratios).toList()
        GROUP_RESOLUTION -> resolutions
        GROUP_AUDIO -> audios
        GROUP_CODEC -> VideoCodecEnum.entries.map { it.showName }
        else -> subtitles + context.getString(R.string.player_subtitle_off)
    }

    private fun selectedIndex(group: Int): Int =
        if (group == GROUP_SPEED) SPEEDS.indexOf(speed) else selected[group]

    private fun refresh(focus: Boolean = false) {
        if (openGroup < 0) {
            rowGroups = (GROUP_SPEED..GROUP_SUBTITLE).filter { options(it).isNotEmpty() }
            rows = rowGroups.map { group ->
                val current = options(group).getOrNull(selectedIndex(group))
                    ?: if (group == GROUP_SPEED) "${speed}x" else ""
                "${groupNames[group]}  $current"
            }
        } else {
            rows = options(openGroup)
        }
        if (focus) {
            focusPosition = if (openGroup < 0) rowGroups.indexOf(lastGroup) else selectedIndex(openGroup)
            focusPosition = focusPosition.coerceAtLeast(0)
        }
        adapter.notifyDataSetChanged()
    }

    private fun onRowClick(position: Int) {
        if (position !in rows.indices) return
        val group = openGroup
        if (group < 0) {
            openGroup = rowGroups[position]
            lastGroup = openGroup
            refresh(focus = true)
            return
        }
        if (group == GROUP_SPEED) {
            setCurrentSpeed(SPEEDS[position])
            onPlayerSettingInnerChange?.onPlaybackSpeedChange(SPEEDS[position])
        } else {
            selected[group] = position
            when (group) {
                GROUP_ASPECT -> listener?.onAspectRatioChange(position)
                GROUP_RESOLUTION -> listener?.onResolutionChange(position)
                GROUP_AUDIO -> listener?.onAudioChange(position)
                GROUP_CODEC -> listener?.onVideoCodecChange(position)
                else -> listener?.onSubtitleChange(position)
            }
            refresh()
        }
        onOptionPicked?.invoke()
    }

    private inner class RowAdapter : RecyclerView.Adapter<SubSettingViewHolder>() {
        override fun getItemCount(): Int = rows.size

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): SubSettingViewHolder {
            val holder = SubSettingViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_player_setting, parent, false))
            holder.itemView.setOnClickListener { onRowClick(holder.bindingAdapterPosition) }
            return holder
        }

        override fun onBindViewHolder(holder: SubSettingViewHolder, position: Int) {
            holder.textView.text = rows[position]
            val checked = openGroup >= 0 && position == selectedIndex(openGroup)
            holder.checkView.visibility = if (checked) VISIBLE else INVISIBLE
            if (position == focusPosition) {
                focusPosition = -1
                holder.itemView.post { holder.itemView.requestFocus() }
            }
        }
    }

    interface OnPlayerSettingInnerChange {
        fun onPlaybackSpeedChange(speed: Float)
    }

    companion object {
        const val GROUP_SPEED = 0
        const val GROUP_ASPECT = 1
        const val GROUP_RESOLUTION = 2
        const val GROUP_AUDIO = 3
        const val GROUP_CODEC = 4
        const val GROUP_SUBTITLE = 5
        val SPEEDS = listOf(0.5f, 0.75f, 1.0f, 1.25f, 1.5f, 2.0f)
    }
}
