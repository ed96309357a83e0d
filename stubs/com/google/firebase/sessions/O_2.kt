package com.google.firebase.sessions

import java.util.concurrent.CopyOnWriteArrayList
import kotlinx.coroutines.CoroutineScope

/** Stand-in for the sessions service's update task: hands a session id to its subscribers. */
class O_2(val sessionId: String, continuation: Any?) {
    suspend fun invoke(scope: CoroutineScope) {
        subscribers.forEach { it(sessionId) }
    }

    companion object {
        @JvmField
        val subscribers = CopyOnWriteArrayList<(String) -> Unit>()
    }
}
