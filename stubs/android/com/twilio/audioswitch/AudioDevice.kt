// Stand-in for Twilio AudioSwitch's audio output device kinds (com.github.davidliu:audioswitch is not
// served): the kinds only.
package com.twilio.audioswitch

sealed class AudioDevice {
    class BluetoothHeadset : AudioDevice()
    class WiredHeadset : AudioDevice()
    class Earpiece : AudioDevice()
    class Speakerphone : AudioDevice()
}
