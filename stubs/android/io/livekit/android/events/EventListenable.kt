// Stand-in for LiveKit's event source: a hot flow of events, and collect to receive them.
package io.livekit.android.events

import kotlinx.coroutines.flow.SharedFlow

class EventListenable<T>(val events: SharedFlow<T>)

suspend fun <T> EventListenable<T>.collect(acao: suspend (T) -> Unit) {
    events.collect { acao(it) }
}
