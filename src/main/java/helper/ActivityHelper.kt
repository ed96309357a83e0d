package helper

import android.app.Activity
import java.io.File

object ActivityHelper {
    /** Deletes every file under the app's cache folders; the folders themselves stay. */
    @JvmStatic
    fun clearCache(activity: Activity) {
        deleteFiles(activity.cacheDir)
        activity.externalCacheDir?.let { deleteFiles(it) }
    }

    private fun deleteFiles(dir: File) {
        dir.listFiles()?.forEach { if (it.isDirectory) deleteFiles(it) else it.delete() }
    }
}
