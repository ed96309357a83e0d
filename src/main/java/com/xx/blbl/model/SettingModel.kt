package com.xx.blbl.model

import java.io.Serializable

/** One settings row: its label and the value it shows. */
class SettingModel(var title: String, var info: String = "") : Serializable {
    var dataTag: String? = null
}
