package settings

import android.content.Context
import com.xx.blbl.AppController
import com.xx.blbl.network.NetworkManager

/**
 * Player settings read live from the "BLBL" preferences.
 */
class PlayerSettings {
    private val context: Context = AppController.appContext
    private val prefs = context.getSharedPreferences("BLBL", Context.MODE_PRIVATE)

    /** The ContinuationPlayEnum order saved as "continuationPlayType". */
    val continuationPlay: Int
        get() = prefs.getInt("continuationPlayType", 0)

    val screenWidth: Int
        get() = context.resources.displayMetrics.widthPixels

    /** When set, play-address failures show no toast. */
    var silent: Boolean = false

    /** The signed-in user's id from the stored cookie ("DedeUserID"), 0 when signed out. */
    val userId: Long
        get() = NetworkManager.cookieValue("DedeUserID")?.toLongOrNull() ?: 0L
}
