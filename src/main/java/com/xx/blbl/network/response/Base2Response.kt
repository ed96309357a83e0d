package com.xx.blbl.network.response

import java.io.Serializable

/** The envelope of the season (PGC) endpoints: the payload is in result. */
class Base2Response<T>(
    var code: Int = 0,
    var message: String? = null,
    var result: T? = null,
) : Serializable
