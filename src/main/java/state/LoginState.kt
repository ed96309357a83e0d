package state

import C5.FileCache
import android.content.Context
import com.xx.blbl.AppController
import com.xx.blbl.model.ZoneInfoModel
import com.xx.blbl.network.NetworkManager
import java.io.File
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow

/**
 * App-wide state: sign-in, screen size, settings the pages read live, zone info and the file
 * cache.
 */
class LoginState {
    private val context: Context = AppController.appContext
    private val prefs = context.getSharedPreferences("BLBL", Context.MODE_PRIVATE)

    /** Signed in when the stored cookie string is set (no sign-in flow in the app). */
    @JvmField
    val loggedIn: Boolean = NetworkManager.cookie().isNotEmpty()

    /** Zone info from the last NetworkManager.getZoneInfo answer. */
    val zoneInfo = MutableStateFlow<List<ZoneInfoModel>?>(null)
    val userInfo: Flow<List<ZoneInfoModel>?> = zoneInfo

    val screenWidth: Int = context.resources.displayMetrics.widthPixels
    val screenHeight: Int = context.resources.displayMetrics.heightPixels

    var imageQualityLevel: Int = prefs.getInt("imageQualityLevel", 1)
    var showVideoDetail: Boolean = prefs.getBoolean("showVideoDetail", false)
    var simpleKeyPress: Boolean = prefs.getBoolean("simpleKeyPress", false)

    /** VIP state of the account; the cookie stand-in carries none, so it stays false. */
    var isVip: Boolean = false

    val cacheHolder = CacheHolder(FileCache(File(context.cacheDir, "file_cache").apply { mkdirs() }))

    class CacheHolder(val manager: FileCache)
}
