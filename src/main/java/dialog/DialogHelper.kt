package dialog

import android.content.Context
import androidx.appcompat.app.AlertDialog

object DialogHelper {
    /** Shows a message with one button that closes it; type 0 is the plain message dialog. */
    @JvmStatic
    fun showMessage(type: Int, context: Context, message: String?) {
        AlertDialog.Builder(context)
            .setMessage(message)
            .setPositiveButton(android.R.string.ok) { dialog, _ -> dialog.dismiss() }
            .show()
    }
}
