// Stand-in for LiveKit's Android client entry point (io.livekit:livekit-android needs Android-only
// native WebRTC and a media server): LiveKit.create makes a plain Room with the options it is given.
package io.livekit.android

import android.content.Context
import io.livekit.android.audio.AudioSwitchHandler
import io.livekit.android.room.Room

object LiveKit {
    fun create(
        appContext: Context,
        options: RoomOptions = RoomOptions(),
        overrides: LiveKitOverrides = LiveKitOverrides(),
    ): Room = Room(appContext, options, overrides)
}

data class RoomOptions(val adaptiveStream: Boolean = false, val dynacast: Boolean = false)

data class LiveKitOverrides(val audioOptions: AudioOptions? = null)

data class AudioOptions(val audioHandler: AudioSwitchHandler? = null)
