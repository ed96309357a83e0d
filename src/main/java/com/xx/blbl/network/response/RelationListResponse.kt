package com.xx.blbl.network.response

import java.io.Serializable

/** One page of a user's following or followers list. */
class RelationListResponse(var list: ArrayList<RelationUserModel>? = null, var total: Int = 0) : Serializable

class RelationUserModel(
    var mid: String? = null,
    var uname: String? = null,
    var face: String? = null,
    var sign: String? = null,
) : Serializable
