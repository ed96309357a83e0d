package dialog

import com.xx.blbl.network.NetResultCallback

/** Kind 1 fills the like state, kind 0 the coin state of the dialog. */
class ActionStatusCallback(val dialog: VideoActionDialog, val kind: Int) : NetResultCallback {
    override fun onResponse(result: Any?): Unit = TODO("player page")

    override fun onFailure(error: Throwable?): Unit = TODO("player page")
}
