// Stand-in for LiveKit's media tracks: a named track with no media; a video track keeps the
// renderers it was given.
package io.livekit.android.room.track

import io.livekit.android.renderer.TextureViewRenderer

abstract class Track(val name: String)

class VideoTrack(name: String) : Track(name) {
    private val _renderers = mutableListOf<TextureViewRenderer>()
    val renderers: List<TextureViewRenderer>
        get() = synchronized(_renderers) { _renderers.toList() }

    fun addRenderer(renderer: TextureViewRenderer) {
        synchronized(_renderers) { _renderers += renderer }
    }

    fun removeRenderer(renderer: TextureViewRenderer) {
        synchronized(_renderers) { _renderers -= renderer }
    }
}

class TrackPublication(val track: Track)
