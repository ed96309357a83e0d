package com.xx.blbl.network.response

import java.io.Serializable

/** The API's envelope: code 0 is success, data the payload. */
class BaseResponse<T>(
    var code: Int = 0,
    var message: String? = null,
    var data: T? = null,
) : Serializable
