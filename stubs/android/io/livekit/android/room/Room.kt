// Stand-in for LiveKit's Room, with no media and no server: connect records the url and token and
// marks the room connected; remote participants join only when something (a test, the call server
// stand-in) adds them, and each change is emitted as a RoomEvent.
package io.livekit.android.room

import android.content.Context
import io.livekit.android.LiveKitOverrides
import io.livekit.android.RoomOptions
import io.livekit.android.events.EventListenable
import io.livekit.android.events.RoomEvent
import io.livekit.android.renderer.TextureViewRenderer
import io.livekit.android.room.participant.LocalParticipant
import io.livekit.android.room.participant.Participant
import io.livekit.android.room.participant.RemoteParticipant
import kotlinx.coroutines.flow.MutableSharedFlow

class Room(val context: Context, val options: RoomOptions, val overrides: LiveKitOverrides) {
    enum class State { DISCONNECTED, CONNECTED }

    var state = State.DISCONNECTED
        private set
    var url: String? = null
        private set
    var token: String? = null
        private set

    private val fluxo = MutableSharedFlow<RoomEvent>(extraBufferCapacity = 64)
    val events = EventListenable(fluxo)

    val localParticipant = LocalParticipant(this)

    private val remotos = LinkedHashMap<Participant.Identity, RemoteParticipant>()
    val remoteParticipants: Map<Participant.Identity, RemoteParticipant>
        get() = synchronized(remotos) { remotos.toMap() }

    /**
     * LiveKit's connect joins the server and emits RoomEvent.Connected; this one contacts nothing
     * and emits no event.
     */
    suspend fun connect(url: String, token: String) {
        this.url = url
        this.token = token
        state = State.CONNECTED
    }

    /**
     * LiveKit sets up the renderer's drawing context here; this stub only raises the flag.
     */
    fun initVideoRenderer(viewRenderer: TextureViewRenderer) {
        viewRenderer.iniciado = true
    }

    fun disconnect() {
        if (state == State.DISCONNECTED) return
        state = State.DISCONNECTED
        emitir(RoomEvent.Disconnected(this))
    }

    fun release() {
        disconnect()
        synchronized(remotos) { remotos.clear() }
    }

    fun addRemoteParticipant(participant: RemoteParticipant) {
        participant.room = this
        synchronized(remotos) { remotos[participant.identity!!] = participant }
        emitir(RoomEvent.ParticipantConnected(this, participant))
    }

    fun removeRemoteParticipant(participant: RemoteParticipant) {
        val saiu = synchronized(remotos) { remotos.remove(participant.identity) != null }
        if (saiu) emitir(RoomEvent.ParticipantDisconnected(this, participant))
    }

    internal fun emitir(evento: RoomEvent) {
        fluxo.tryEmit(evento)
    }
}
