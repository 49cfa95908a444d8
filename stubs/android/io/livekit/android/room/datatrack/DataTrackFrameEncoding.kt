// Stand-in for LiveKit's data-track frame encoding type (the type only: DataTrackFrameFormat names it).
package io.livekit.android.room.datatrack

class DataTrackFrameEncoding
