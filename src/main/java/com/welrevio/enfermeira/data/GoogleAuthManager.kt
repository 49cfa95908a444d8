package com.welrevio.enfermeira.data

import android.content.Context
import androidx.credentials.ClearCredentialStateRequest
import androidx.credentials.CredentialManager
import androidx.credentials.GetCredentialRequest
import androidx.credentials.exceptions.GetCredentialException
import com.google.android.libraries.identity.googleid.GetGoogleIdOption
import com.google.android.libraries.identity.googleid.GoogleIdTokenCredential

/**
 * Gerenciador de autenticação Google via Credential Manager API (Jetpack).
 *
 * - Exibe o seletor nativo de conta Google
 * - Retorna o ID Token da conta escolhida
 */
class GoogleAuthManager(private val context: Context) {

    private val credentialManager = CredentialManager.create(context)

    /**
     * Inicia o fluxo de login com Google.
     * Exibe o seletor nativo de contas e retorna o ID Token da conta escolhida.
     *
     * @return [SignInResult.Success] com os dados da conta, ou [SignInResult.Error]
     * com a mensagem da falha (inclusive quando o usuário cancela).
     */

    suspend fun signIn(): SignInResult {
        val getGoogleIdOption = GetGoogleIdOption.Builder()
            .setFilterByAuthorizedAccounts(false) // Mostra todas as contas do aparelho
            .setServerClientId("YOUR_WEB_CLIENT_ID.apps.googleusercontent.com")
            .setAutoSelectEnabled(true) // Tenta selecionar automaticamente se houver apenas 1 conta
            .build()


        val request = GetCredentialRequest.Builder()
            .addCredentialOption(getGoogleIdOption)
            .build()

        // Only GetCredentialException becomes Error; any other exception, such as one from
        // createFrom, reaches the caller.
        return try {
            val result = credentialManager.getCredential(
                request = request,
                context = context
            )
            // The credential id is used as the account email; displayName may be null.
            val cred = GoogleIdTokenCredential.createFrom(result.credential.data)
            SignInResult.Success(
                GoogleUserInfo(
                    idToken     = cred.idToken,
                    email       = cred.id,
                    displayName = cred.displayName,
                )
            )
        } catch (e: GetCredentialException) {
            // Usuário cancelou o seletor ou erro real
            SignInResult.Error(e.message ?: "Falha desconhecida no login")
        }
    }


    /**
     * Faz logout limpando o estado de credenciais do Credential Manager.
     */
    suspend fun signOut() {
        // This clears the Credential Manager's credential state, so a later signIn is not tied to
        // the previous session.
        credentialManager.clearCredentialState(ClearCredentialStateRequest())
    }
}
