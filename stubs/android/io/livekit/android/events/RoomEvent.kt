// Stand-in for LiveKit's room events: the ones the plain Room emits.
package io.livekit.android.events

import io.livekit.android.room.Room
import io.livekit.android.room.participant.RemoteParticipant
import io.livekit.android.room.track.Track

sealed class RoomEvent(val room: Room) {
    class ParticipantConnected(room: Room, val participant: RemoteParticipant) : RoomEvent(room)
    class ParticipantDisconnected(room: Room, val participant: RemoteParticipant) : RoomEvent(room)
    class TrackSubscribed(room: Room, val track: Track, val participant: RemoteParticipant) : RoomEvent(room)
    class TrackUnsubscribed(room: Room, val track: Track, val participant: RemoteParticipant) : RoomEvent(room)
    /**
     * Unlike LiveKit's Disconnected, this one carries no error or reason.
     */
    class Disconnected(room: Room) : RoomEvent(room)
}
