// Stand-in for LiveKit's data-track schema id type (the type only: DataTrackFrameFormat names it).
package io.livekit.android.room.datatrack

class DataTrackSchemaId
