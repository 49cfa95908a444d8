// Stand-in for LiveKit's video renderer: a plain View (no video is drawn) that keeps its mirror
// setting.
package io.livekit.android.renderer

import android.content.Context
import android.view.View

class TextureViewRenderer(context: Context) : View(context) {
    var isMirrored = false
        private set

    fun setMirror(mirror: Boolean) {
        isMirrored = mirror
    }
}
