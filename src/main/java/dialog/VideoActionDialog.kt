package dialog

import android.app.Dialog
import android.content.Context
import android.view.Window
import android.widget.TextView
import com.xx.blbl.R
import com.xx.blbl.model.video.VideoModel
import com.xx.blbl.network.NetworkManager
import org.koin.core.component.KoinComponent
import org.koin.core.component.get

/** Like, coin and favourite for the playing video, each showing its state from the server. */
class VideoActionDialog(context: Context) : Dialog(context), KoinComponent {
    var videoModel: VideoModel? = null
    val networkManager: NetworkManager = get()

    init {
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        setContentView(R.layout.dialog_video_action)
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

        /** A state answer: a count or flag above zero, or true. */
        fun isDone(data: Any?): Boolean = when (data) {
            is Boolean -> data
            is Number -> data.toDouble() > 0
            else -> false
        }
    }
}
