/*
 * A no-title dialog with coin, like and favourite buttons whose label and selected state show
 * whether each action is done. setActionState is the only way to change them: the constructor
 * resets all three to not done, and the status callbacks later pass in isDone of a server answer.
 * BUTTONS, TEXTS and DONE_TEXTS are indexed in parallel by the same kind.
 */
package dialog

import android.app.Dialog
import android.content.Context
import android.view.Window
import android.widget.TextView
import com.xx.blbl.R
import com.xx.blbl.model.video.VideoModel
import com.xx.blbl.network.NetworkManager
import com.xx.blbl.network.response.CoinStateResponse
import com.xx.blbl.network.response.FavouredResponse
import org.koin.core.component.KoinComponent
import org.koin.core.component.get

/** Like, coin and favourite for the playing video, each showing its state from the server. */
class VideoActionDialog(context: Context) : Dialog(context), KoinComponent {
    var videoModel: VideoModel? = null
    /**
     * Fetched from Koin as the dialog is built, so a NetworkManager must already be registered.
     */
    val networkManager: NetworkManager = get()

    init {
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        setContentView(R.layout.dialog_video_action)
        // Runs after setContentView because setActionState finds the buttons in that layout.
        for (kind in 0..2) setActionState(kind, false)
    }

    /** Kind 0 coin, 1 like, 2 favourite. */
    fun setActionState(kind: Int, done: Boolean) {
        val button = findViewById<TextView>(BUTTONS[kind])
        button.setText(if (done) DONE_TEXTS[kind] else TEXTS[kind])
        button.isSelected = done
    }

    companion object {
        private val BUTTONS = intArrayOf(R.id.buttonActionCoin, R.id.buttonActionLike, R.id.buttonActionFavourite)
        private val TEXTS = intArrayOf(R.string.action_coin, R.string.action_like, R.string.action_favourite)
        private val DONE_TEXTS = intArrayOf(R.string.action_coin_done, R.string.action_like_done, R.string.action_favourite_done)

        /** A state answer: a like flag or coin count above zero, or a favourite. */
        fun isDone(data: Any?): Boolean = when (data) {
            is Number -> data.toInt() > 0
            is CoinStateResponse -> data.multiply > 0
            is FavouredResponse -> data.favoured
            else -> false
        }
    }
}
