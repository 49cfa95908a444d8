// Stand-in for LiveKit's audio output switcher: it keeps the preferred output devices; with no
// media there is no audio to route.
package io.livekit.android.audio

import android.content.Context
import com.twilio.audioswitch.AudioDevice

class AudioSwitchHandler(val context: Context) {
    var preferredDeviceList: List<Class<out AudioDevice>> = emptyList()
}
