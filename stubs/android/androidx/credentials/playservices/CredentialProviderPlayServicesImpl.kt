// Stand-in for the Play-services Credential Manager provider (androidx.credentials:credentials-play-services-auth
// and Google's account service): it answers a GetGoogleIdOption with a Google ID token credential
// for the device's Google account, built from the request (an unsigned token); no Google service is
// called. androidx.credentials finds it through the CREDENTIAL_PROVIDER_KEY meta-data of
// CredentialProviderMetadataHolder in the manifest.
package androidx.credentials.playservices

import android.accounts.AccountManager
import android.content.Context
import android.os.CancellationSignal
import android.util.Base64
import androidx.credentials.ClearCredentialStateRequest
import androidx.credentials.CreateCredentialRequest
import androidx.credentials.CreateCredentialResponse
import androidx.credentials.CredentialManagerCallback
import androidx.credentials.CredentialProvider
import androidx.credentials.GetCredentialRequest
import androidx.credentials.GetCredentialResponse
import androidx.credentials.exceptions.ClearCredentialException
import androidx.credentials.exceptions.CreateCredentialException
import androidx.credentials.exceptions.CreateCredentialUnsupportedException
import androidx.credentials.exceptions.GetCredentialException
import androidx.credentials.exceptions.GetCredentialUnsupportedException
import androidx.credentials.exceptions.NoCredentialException
import com.google.android.libraries.identity.googleid.GetGoogleIdOption
import com.google.android.libraries.identity.googleid.GoogleIdTokenCredential
import org.json.JSONObject
import java.util.concurrent.Executor

class CredentialProviderPlayServicesImpl(private val context: Context) : CredentialProvider {

    /**
     * Always true in this stub; the real Play-services provider reports whether Google Play
     * services is usable on the device.
     */
    override fun isAvailableOnDevice(): Boolean = true

    override fun onGetCredential(
        context: Context,
        request: GetCredentialRequest,
        cancellationSignal: CancellationSignal?,
        executor: Executor,
        callback: CredentialManagerCallback<GetCredentialResponse, GetCredentialException>,
    ) {
        val opcao = request.credentialOptions.filterIsInstance<GetGoogleIdOption>().firstOrNull()
        val conta = AccountManager.get(context).getAccountsByType("com.google").firstOrNull()
        executor.execute {
            when {
                opcao == null -> callback.onError(GetCredentialUnsupportedException("Only Google ID token requests are answered"))
                conta == null -> callback.onError(NoCredentialException("No Google account on this device"))
                else -> callback.onResult(
                    GetCredentialResponse(
                        GoogleIdTokenCredential.Builder().setId(conta.name).setIdToken(tokenDeId(opcao, conta.name)).build()
                    )
                )
            }
        }
    }

    /** An unsigned JWT with the claims a Google ID token carries for this request. */
    private fun tokenDeId(opcao: GetGoogleIdOption, email: String): String {
        val agora = System.currentTimeMillis() / 1000
        val corpo = JSONObject()
            .put("iss", "https://accounts.google.com")
            .put("aud", opcao.serverClientId)
            .put("sub", email)
            .put("email", email)
            .put("iat", agora)
            .put("exp", agora + 3600)
        opcao.nonce?.let { corpo.put("nonce", it) }
        val b64 = { s: String -> Base64.encodeToString(s.toByteArray(), Base64.URL_SAFE or Base64.NO_PADDING or Base64.NO_WRAP) }
        return b64("{\"alg\":\"none\",\"typ\":\"JWT\"}") + "." + b64(corpo.toString()) + "."
    }

    override fun onCreateCredential(
        context: Context,
        request: CreateCredentialRequest,
        cancellationSignal: CancellationSignal?,
        executor: Executor,
        callback: CredentialManagerCallback<CreateCredentialResponse, CreateCredentialException>,
    ) {
        // The real Play-services provider can create password and passkey credentials; this stub
        // rejects every create request.
        executor.execute { callback.onError(CreateCredentialUnsupportedException("Creating credentials is not supported")) }
    }

    override fun onClearCredential(
        request: ClearCredentialStateRequest,
        cancellationSignal: CancellationSignal?,
        executor: Executor,
        callback: CredentialManagerCallback<Void?, ClearCredentialException>,
    ) {
        // Reports success without signing anything out, whereas the real provider clears the
        // Play-services sign-in state.
        executor.execute { callback.onResult(null) }
    }
}
