package dialog

import android.app.Dialog
import android.content.Context
import com.xx.blbl.model.video.VideoModel
import com.xx.blbl.network.NetworkManager
import org.koin.core.component.KoinComponent
import org.koin.core.component.get

/** Like, coin and favourite for the playing video, each showing its state from the server. */
class VideoActionDialog(context: Context) : Dialog(context), KoinComponent {
    var videoModel: VideoModel? = null
    val networkManager: NetworkManager = get()

    /** Kind 0 coin, 1 like, 2 favourite. */
    fun setActionState(kind: Int, done: Boolean): Unit = TODO("player page")
}
