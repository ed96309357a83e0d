package com.xx.blbl.network.response

import java.io.Serializable

/** One node (edge) of an interactive video: its part and the choices that lead on. */
class InteractionEdgeResponse(
    var edge_id: Long = 0L,
    var title: String? = null,
    var cid: Long = 0L,
    var edges: InteractionEdges? = null,
) : Serializable

class InteractionEdges(var questions: List<InteractionQuestion>? = null) : Serializable

class InteractionQuestion(var title: String? = null, var choices: List<InteractionChoice>? = null) : Serializable

/** id is the edge the choice leads to, cid its part. */
class InteractionChoice(var id: Long = 0L, var cid: Long = 0L, var option: String? = null) : Serializable
