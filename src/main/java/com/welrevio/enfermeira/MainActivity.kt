package com.welrevio.enfermeira

import android.app.KeyguardManager
import android.content.Intent
import android.media.projection.MediaProjectionManager
import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.activity.enableEdgeToEdge
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Scaffold
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import com.welrevio.enfermeira.data.AutoAtualizacao
import com.welrevio.enfermeira.data.AvisoFamilia
import com.welrevio.enfermeira.data.ColetorLogs
import com.welrevio.enfermeira.data.FirebaseCeleste
import com.welrevio.enfermeira.data.GoogleAuthManager
import com.welrevio.enfermeira.data.Pareamento
import com.welrevio.enfermeira.data.PartidaAutomatica
import com.welrevio.enfermeira.data.PlantaoFamilia
import com.welrevio.enfermeira.data.SecureConfigStore
import com.welrevio.enfermeira.ui.casa.TelaInicialIdoso
import com.welrevio.enfermeira.ui.theme.CelesteTheme
import com.welrevio.enfermeira.ui.theme.ColorKt
import com.welrevio.enfermeira.ui.theme.LoginScreen
import com.welrevio.enfermeira.ui.theme.SettingsScreen

@OptIn(ExperimentalMaterial3Api::class)
class MainActivity : ComponentActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Janela de ponta a ponta, com os estilos de barra padrão.
        enableEdgeToEdge()

        ColetorLogs.iniciar(applicationContext)
        // Inicia Firebase e sincroniza o Pareamento.
        FirebaseCeleste.inicializar(applicationContext)
        // Firebase is initialized before Pareamento syncs.
        Pareamento.sincronizar(applicationContext)
        // Plantão da família: cada evento do cuidador vira um aviso por cima de qualquer app; a voz pausa na chamada.
        PlantaoFamilia.iniciar(applicationContext) { evento ->
            AvisoFamilia.mostrarEvento(applicationContext, evento,
                { VoiceService.instancia?.pausarParaChamadaFamilia(true) }, { VoiceService.instancia?.pausarParaChamadaFamilia(false) })
        }
        // Liga a escuta em segundo plano quando tudo já está configurado.
        PartidaAutomatica.INSTANCE.partir(applicationContext, "abertura")

        // Verifica atualização.
        AutoAtualizacao.verificar(applicationContext, this, endereco = { SecureConfigStore(applicationContext).acessoServidor })
        // Instala a atualização pendente quando pedido pelo intent.
        if (intent?.getBooleanExtra("instalar_atualizacao", false) == true) {
            AutoAtualizacao.instalarPendente(this)
        }

        // Acorda a tela e desbloqueia quando pedido pelo intent.
        if (intent?.getBooleanExtra("desbloquear", false) == true) {
            // These two flags let the activity show over the lock screen and turn the display on.
            // The dismiss request then asks the keyguard to unlock. This applies only when the
            // intent carries "desbloquear" set to true.
            setShowWhenLocked(true)
            setTurnScreenOn(true)
            (getSystemService(KEYGUARD_SERVICE) as? KeyguardManager)?.requestDismissKeyguard(this, null)
        }

        // Pedido da ferramenta ver_tela: o Android pede o consentimento e a captura de tela liga com ele.
        if (intent?.getBooleanExtra("pedir_captura", false) == true) {
            registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { r ->
                if (r.resultCode == RESULT_OK) startForegroundService(Intent(this, ScreenCaptureService::class.java).putExtra("codigo", r.resultCode).putExtra("dados", r.data))
            }.launch(getSystemService(MediaProjectionManager::class.java)!!.createScreenCaptureIntent())
        }

        // These are created once per onCreate, outside setContent, so recomposition reuses them.
        val configStore = SecureConfigStore(applicationContext)
        val googleAuth = GoogleAuthManager(this)

        setContent {
            CelesteTheme {
                Scaffold(
                    modifier = Modifier.fillMaxSize(),
                    containerColor = Color(ColorKt.getCelestePapel().toULong()),
                ) { padding ->
                    var loggedIn by remember { mutableStateOf(configStore.isLoggedIn) }
                    // remember keeps these values across recompositions but not across activity
                    // recreation. After recreation, loggedIn is read from the store again and
                    // showSettings starts as false.
                    var showSettings by remember { mutableStateOf(false) }

                    // The login screen takes precedence, so showSettings matters only once logged
                    // in.
                    if (!loggedIn) {
                        LoginScreen(
                            googleAuth = googleAuth,
                            store = configStore,
                            onLoggedIn = {
                                loggedIn = true
                            },
                            modifier = Modifier.padding(padding),
                        )
                    } else if (showSettings) {
                        SettingsScreen(
                            store = configStore,
                            onDisconnected = { loggedIn = false; showSettings = false },
                            onBack = { showSettings = false },
                            modifier = Modifier.padding(padding),
                        )
                    } else {
                        // The screen opens on "conferencia" only when the intent carries
                        // "abrir_conferencia" set to true. Otherwise it opens on "casa".
                        TelaInicialIdoso(
                            store = configStore,
                            onVerConfiguracoes = { showSettings = true },
                            modifier = Modifier.padding(padding),
                            tela = if (intent?.getBooleanExtra("abrir_conferencia", false) == true) "conferencia" else "casa",
                        )
                    }
                }
            }
        }
    }

    // A tela já aberta (singleTask) recebe aqui os pedidos novos (captura, atualização, desbloqueio,
    // conferência): refaz a tela com o pedido, que o onCreate atende.
    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        if (intent.extras == null) return
        setIntent(intent)
        recreate()
    }
}
