/*
 * Shows a Google sign-in button and, on success, stores the user's email and display name in
 * SecureConfigStore before calling onLoggedIn. The sign-in runs in the composition's coroutine
 * scope; entrando disables the button while it runs, and erro holds the message of the last failed
 * attempt, shown in the theme's error color.
 */
package com.welrevio.enfermeira.ui.theme

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Button
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.welrevio.enfermeira.data.GoogleAuthManager
import com.welrevio.enfermeira.data.SecureConfigStore
import com.welrevio.enfermeira.data.SignInResult
import com.welrevio.enfermeira.ui.casa.semChecar
import kotlinx.coroutines.launch

/** Entrada com a conta Google; guarda a sessão no [SecureConfigStore] e segue para a tela inicial. */
@Composable
fun LoginScreen(
    googleAuth: GoogleAuthManager,
    store: SecureConfigStore,
    onLoggedIn: () -> Unit,
    modifier: Modifier = Modifier,
) {
    val escopo = rememberCoroutineScope()
    var entrando by remember { mutableStateOf(false) }
    var erro by remember { mutableStateOf<String?>(null) }
    Column(
        modifier = modifier.fillMaxSize().padding(32.dp),
        verticalArrangement = Arrangement.spacedBy(16.dp, Alignment.CenterVertically),
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        // The old error is cleared on each attempt, so a message from a previous failure
        // disappears.
        Button(
            onClick = {
                entrando = true
                erro = null
                escopo.launch {
                    // Success saves the session first, so the store is set before onLoggedIn moves
                    // on; Error only sets the message.
                    when (val r = googleAuth.signIn()) {
                        is SignInResult.Success -> {
                            store.saveUserSession(r.user.email, r.user.displayName)
                            onLoggedIn()
                        }
                        is SignInResult.Error -> erro = r.message
                    }
                    // Reached after either outcome, re-enabling the button; on success it runs
                    // after onLoggedIn.
                    entrando = false
                }
            },
            enabled = !entrando,
            content = semChecar<@Composable RowScope.() -> Unit>(
                `ComposableSingletons$LoginScreenKt`.INSTANCE.`getLambda$_360479266$app`(),
            ),
        )
        erro?.let { Text(it, color = MaterialTheme.colorScheme.error) }
    }
}
