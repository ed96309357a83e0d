package dialog

import com.xx.blbl.network.NetResultCallback
import com.xx.blbl.network.response.BaseResponse

/** Kind 1 fills the like state, kind 0 the coin state of the dialog. */
class ActionStatusCallback(val dialog: VideoActionDialog, val kind: Int) : NetResultCallback {
    override fun onResponse(result: Any?) {
        dialog.setActionState(if (kind == 1) 1 else 0, VideoActionDialog.isDone((result as BaseResponse<*>?)?.data))
    }

    /** A failed request leaves the state shown as not done. */
    override fun onFailure(error: Throwable?) {}
}
