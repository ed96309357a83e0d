/*
 * Shows one VideoModel in a no-title dialog; setVideo writes every text view, so null fields
 * become empty text and missing counts show as 0.
 */
package dialog

import android.app.Dialog
import android.content.Context
import android.view.Window
import android.widget.TextView
import com.xx.blbl.R
import com.xx.blbl.model.video.VideoModel
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/** Shows a video's title, owner, counts, date and description. */
class VideoInfoDialog(context: Context) : Dialog(context) {
    init {
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        setContentView(R.layout.dialog_video_info)
    }

    fun setVideo(video: VideoModel) {
        findViewById<TextView>(R.id.textInfoTitle).text = video.title.orEmpty()
        findViewById<TextView>(R.id.textInfoOwner).text = video.owner?.name.orEmpty()
        val stat = video.stat
        // pubdate is in seconds, and Date takes milliseconds, hence the times 1000; the day is
        // formatted in the device's default time zone, so it can differ between zones.
        val date = SimpleDateFormat("yyyy-MM-dd", Locale.US).format(Date(video.pubdate * 1000))
        findViewById<TextView>(R.id.textInfoStat).text = context.getString(
            R.string.player_info_stat, stat?.view ?: 0L, stat?.danmaku ?: 0L, stat?.like ?: 0L,
            stat?.coin ?: 0L, stat?.favorite ?: 0L, date
        )
        findViewById<TextView>(R.id.textInfoDesc).text = video.desc.orEmpty()
    }
}
