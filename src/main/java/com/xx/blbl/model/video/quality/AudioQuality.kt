package com.xx.blbl.model.video.quality

/** Audio qualities by their API track id. */
enum class AudioQuality(val code: Int, val showName: String) {
    Q64K(30216, "64K"),
    Q132K(30232, "132K"),
    Q192K(30280, "192K"),
    DolbyAtoms(30250, "杜比全景声"),
    HiRes(30251, "Hi-Res无损"),
}
