package util

import java.io.File
import java.util.Locale

object FileSizeUtils {
    /** Bytes of a file, or of everything under a folder. */
    @JvmStatic
    fun getSize(file: File): Long {
        if (!file.exists()) return 0L
        if (file.isFile) return file.length()
        return file.listFiles()?.sumOf { getSize(it) } ?: 0L
    }

    /** e.g. 0 -> "0.0KB", 1536 -> "1.5KB", 5242880 -> "5.0MB". */
    @JvmStatic
    fun formatSize(size: Long): String {
        val kb = size / 1024.0
        if (kb < 1024) return String.format(Locale.US, "%.1fKB", kb)
        val mb = kb / 1024.0
        if (mb < 1024) return String.format(Locale.US, "%.1fMB", mb)
        return String.format(Locale.US, "%.2fGB", mb / 1024.0)
    }
}
