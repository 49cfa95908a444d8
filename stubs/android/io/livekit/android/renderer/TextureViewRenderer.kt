// Stand-in for LiveKit's video renderer: a plain View (no video is drawn) that keeps its mirror
// setting and whether the room initialized it (LiveKit's renderer draws no frame before that).
package io.livekit.android.renderer

import android.content.Context
import android.view.View

class TextureViewRenderer(context: Context) : View(context) {
    var isMirrored = false
        private set

    /** Set by Room.initVideoRenderer, cleared by release. */
    var iniciado = false
        internal set

    fun setMirror(mirror: Boolean) {
        isMirrored = mirror
    }

    fun release() {
        iniciado = false
    }
}
