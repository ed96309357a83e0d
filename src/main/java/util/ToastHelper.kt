package util

import android.content.Context
import android.os.Handler
import android.os.Looper
import android.widget.Toast

/** Shows a toast on the main thread; duration is Toast's LENGTH_SHORT (0) or LENGTH_LONG (1). */
object ToastHelper {
    @JvmStatic
    fun show(duration: Int, context: Context, text: String?) {
        if (text == null) return
        val show = Runnable { Toast.makeText(context, text, duration).show() }
        if (Looper.myLooper() == Looper.getMainLooper()) show.run() else Handler(Looper.getMainLooper()).post(show)
    }
}
