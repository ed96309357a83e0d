/*
 * Puts a fixed gap under each row of a RecyclerView, converted once from dp to pixels when the
 * decoration is built.
 */
package decoration

import android.content.Context
import android.graphics.Rect
import android.view.View
import androidx.recyclerview.widget.RecyclerView

/** Spaces the settings rows apart. */
class SettingItemDecoration(context: Context) : RecyclerView.ItemDecoration() {
    /**
     * Six dp truncated to whole pixels, e.g. density 2.75 gives 16.5, stored as 16.
     */
    private val space = (6 * context.resources.displayMetrics.density).toInt()

    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        outRect.set(0, 0, 0, space)
    }
}
