/*
 * Opens the encrypted SharedPreferences file secure_config under the given MasterKey, with keys
 * encrypted by AES256_SIV and values by AES256_GCM.
 */
package unnamed

import android.content.Context
import android.content.SharedPreferences
import androidx.security.crypto.EncryptedSharedPreferences
import androidx.security.crypto.MasterKey

/** EncryptedSharedPreferences do androidx.security, no arquivo "secure_config". */
object EncryptedPrefs {
    fun create(context: Context, chave: MasterKey): SharedPreferences =
        EncryptedSharedPreferences.create(
            context, "secure_config", chave,
            EncryptedSharedPreferences.PrefKeyEncryptionScheme.AES256_SIV,
            EncryptedSharedPreferences.PrefValueEncryptionScheme.AES256_GCM
        )
}
