package dialog

import com.xx.blbl.network.NetResultCallback
import com.xx.blbl.network.response.BaseResponse

/** Fills the favourite state of the dialog. */
class CollectionStatusCallback(val dialog: VideoActionDialog, val kind: Int) : NetResultCallback {
    override fun onResponse(result: Any?) {
        dialog.setActionState(2, VideoActionDialog.isDone((result as BaseResponse<*>?)?.data))
    }

    /** A failed request leaves the state shown as not done. */
    override fun onFailure(error: Throwable?) {}
}
