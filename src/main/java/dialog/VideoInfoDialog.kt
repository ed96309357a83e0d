package dialog

import android.app.Dialog
import android.content.Context
import com.xx.blbl.model.video.VideoModel

/** Shows a video's title, owner, counts, date and description. */
class VideoInfoDialog(context: Context) : Dialog(context) {
    fun setVideo(video: VideoModel): Unit = TODO("player page")
}
