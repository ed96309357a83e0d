package com.xx.blbl.ui.fragment.detail

import C5.VideoNavigator
import android.view.View
import android.widget.TextView
import com.xx.blbl.R
import com.xx.blbl.model.video.VideoModel
import com.xx.blbl.ui.BaseFragment

/** A season's page: its title and ids, and a button that plays it from the given episode. */
class SeriesDetailFragment : BaseFragment() {
    override fun getLayoutId() = R.layout.fragment_page

    override fun setupViews(view: View) {
        val args = requireArguments()
        val seasonId = args.getLong("seasonId")
        // 0 when the caller gave no episode: the player then starts the season's first one
        val episodeId = args.getLong("episodeId")
        val title = args.getString("title")
        view.findViewById<TextView>(R.id.textPageTitle).text = title
        view.findViewById<TextView>(R.id.textPageInfo).text = getString(R.string.page_season, seasonId, episodeId)
        view.addPageButton(R.id.buttonPlay, R.string.page_play) {
            VideoNavigator.openVideoDetail(requireActivity(), VideoModel(sid = seasonId, epid = episodeId, title = title), false)
        }
        // The page takes the D-pad focus from the one it covers: its first button
        view.post { view.requestFocus() }
    }
}
