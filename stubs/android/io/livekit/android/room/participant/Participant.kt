// Stand-in for LiveKit's participants: the local one publishes a camera track when the camera is
// enabled; a remote one has the video tracks that something (a test, the call server stand-in) adds.
package io.livekit.android.room.participant

import io.livekit.android.events.RoomEvent
import io.livekit.android.room.Room
import io.livekit.android.room.track.Track
import io.livekit.android.room.track.TrackPublication
import io.livekit.android.room.track.VideoTrack

abstract class Participant(val identity: Identity?, val name: String?) {
    data class Identity(val value: String)

    protected val publicacoes = mutableListOf<TrackPublication>()

    val videoTrackPublications: List<Pair<TrackPublication, Track?>>
        get() = synchronized(publicacoes) { publicacoes.filter { it.track is VideoTrack }.map { it to it.track } }
}

class LocalParticipant(val room: Room) : Participant(null, null) {
    var isMicrophoneEnabled = false
        private set
    var isCameraEnabled = false
        private set

    suspend fun setMicrophoneEnabled(enabled: Boolean): Boolean {
        isMicrophoneEnabled = enabled
        return true
    }

    suspend fun setCameraEnabled(enabled: Boolean): Boolean {
        isCameraEnabled = enabled
        synchronized(publicacoes) {
            publicacoes.clear()
            if (enabled) publicacoes += TrackPublication(VideoTrack("camera"))
        }
        return true
    }
}

class RemoteParticipant(identity: Identity, name: String?) : Participant(identity, name) {
    /** The room that took this participant in (Room.addRemoteParticipant). */
    var room: Room? = null
        internal set

    fun addVideoTrack(track: VideoTrack) {
        synchronized(publicacoes) { publicacoes += TrackPublication(track) }
        room?.let { it.emitir(RoomEvent.TrackSubscribed(it, track, this)) }
    }

    fun removeVideoTrack(track: VideoTrack) {
        val saiu = synchronized(publicacoes) { publicacoes.removeAll { it.track === track } }
        if (saiu) room?.let { it.emitir(RoomEvent.TrackUnsubscribed(it, track, this)) }
    }
}
