/*
 * Wipes the app's cache directories and the cache manager's in-memory bookkeeping, then measures
 * what remains and sends the formatted size to the settings list.
 */
package com.xx.blbl.ui.fragment

import com.xx.blbl.ui.MainActivity
import helper.ActivityHelper
import java.io.File
import kotlinx.coroutines.launch
import util.FileSizeUtils

class ClearCacheTask(
    private val activity: MainActivity,
    private val fragment: SettingFragment
) {

    // Clears the caches, then reports the remaining cache size back to the settings list
    fun run() {
        ActivityHelper.clearCache(activity)
        val cacheManager = fragment.loginState.cacheHolder.manager
        // The file-time map and byte counter are reset along with the files. listFiles returns
        // null when the directory cannot be listed, and then nothing is deleted.
        cacheManager.fileTimes.clear()
        cacheManager.totalBytes.set(0L)
        cacheManager.cacheDir.listFiles()?.forEach { it.delete() }
        val webViewDir = File("/data/data/${activity.packageName}/app_webview")
        val cacheSize = FileSizeUtils.getSize(activity.cacheDir)
        // The webview directory is added only when it exists.
        val totalSize = if (webViewDir.exists()) {
            cacheSize + FileSizeUtils.getSize(webViewDir)
        } else {
            cacheSize
        }
        val cacheSizeText = FileSizeUtils.formatSize(totalSize)
        // The list is updated from a coroutine on the fragment's viewScope.
        fragment.viewScope.launch {
            fragment.updateSettingInfo(0, 0, cacheSizeText)
        }
    }

}
