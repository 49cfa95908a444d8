package io.livekit.android.room.datatrack

/**
 * A description of data track frame formatting.
 */
data class DataTrackFrameFormat(val frameEncoding: DataTrackFrameEncoding, val schema: DataTrackSchemaId? = null)
