package dialog

import com.xx.blbl.network.NetResultCallback

/** Fills the favourite state of the dialog. */
class CollectionStatusCallback(val dialog: VideoActionDialog, val kind: Int) : NetResultCallback {
    override fun onResponse(result: Any?): Unit = TODO("player page")

    override fun onFailure(error: Throwable?): Unit = TODO("player page")
}
