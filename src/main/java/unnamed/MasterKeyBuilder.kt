/*
 * Wraps MasterKey.Builder for a context; applyDefaults selects the AES256_GCM key scheme.
 */
package unnamed

import android.content.Context
import androidx.security.crypto.MasterKey

/** MasterKey.Builder do androidx.security; applyDefaults escolhe AES256_GCM. */
class MasterKeyBuilder(context: Context) {
    private val builder = MasterKey.Builder(context)

    /**
     * Must be called before build to take effect.
     */
    fun applyDefaults() {
        builder.setKeyScheme(MasterKey.KeyScheme.AES256_GCM)
    }

    fun build(): MasterKey = builder.build()
}
