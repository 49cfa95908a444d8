/*
 * Builds the device settings form and keeps all of its state in remembered MutableState objects
 * inside SettingsScreen. The helper functions at the end receive those same objects and write into
 * them, which is how click handlers and coroutine work update the screen. The hospital fields
 * start from the stored reference hospital. Typing a name arms a debounced suggestion search in
 * the current search session; a tapped suggestion goes to buscarDetalhesHospital, while a tapped
 * nearby place goes straight to aplicarHospital, which fills the fields and opens a new session.
 * Salvar writes the token and hospital before leaving, and a lifecycle observer rereads the two
 * Android authorizations on each resume.
 */
package com.welrevio.enfermeira.ui.theme

import android.content.Intent
import android.provider.Settings
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Button
import androidx.compose.material3.IconButton
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.compose.LocalLifecycleOwner
import com.welrevio.enfermeira.CelesteAccessibilityService
import com.welrevio.enfermeira.data.BuscaLugares
import com.welrevio.enfermeira.data.HospitalReferencia
import com.welrevio.enfermeira.data.OverlayKeepAlive
import com.welrevio.enfermeira.data.SecureConfigStore
import com.welrevio.enfermeira.ui.casa.semChecar
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

/**
 * Shared label, placeholder and icon lambdas; each rotulo call below reads one of them through its
 * getter.
 */
private val singletons = `ComposableSingletons$SettingsScreenKt`.INSTANCE

/**
 * Passes a stored lambda through semChecar so it can fill a composable slot such as a label,
 * placeholder or icon.
 */
private fun rotulo(lambda: Any): @Composable () -> Unit = semChecar(lambda)

/**
 * Configurações do aparelho: token do servidor, hospital de referência (com busca
 * pelo servidor), teste da conexão e as autorizações extras do Android.
 */
@Composable
fun SettingsScreen(
    store: SecureConfigStore,
    onDisconnected: () -> Unit,
    onBack: () -> Unit,
    modifier: Modifier = Modifier,
) {
    val context = LocalContext.current
    val escopo = rememberCoroutineScope()
    // Read from the store once while the screen stays in composition; the hospital fields start
    // from it, and later edits live only in their own states until Salvar.
    val salvo = remember { store.hospitalReferencia }
    // Starts empty rather than from the store, so Salvar writes a token only when one is typed; an
    // untouched field keeps the stored token.
    val token = remember { mutableStateOf("") }
    val hospitalNome = remember { mutableStateOf(salvo.nome) }
    val hospitalEndereco = remember { mutableStateOf(salvo.endereco) }
    val hospitalTelefone = remember { mutableStateOf(salvo.telefone) }
    val hospitalObservacoes = remember { mutableStateOf(salvo.observacoes) }
    // Coordinates are nullable and are cleared whenever the name or address is edited, so
    // hand-edited text is not saved with the coordinates of an earlier choice.
    val hospitalLat = remember { mutableStateOf(salvo.lat) }
    val hospitalLng = remember { mutableStateOf(salvo.lng) }
    val hospitalPlaceId = remember { mutableStateOf(salvo.placeId) }
    val buscandoHospital = remember { mutableStateOf(false) }
    // Gates the suggestion effect: it turns true only on an edit of the name field and false when
    // a place is applied, so the saved name shown on opening does not start a search.
    val digitandoHospital = remember { mutableStateOf(false) }
    val sugestoesHospital = remember { mutableStateOf(emptyList<BuscaLugares.Sugestao>()) }
    val hospitaisPerto = remember { mutableStateOf(emptyList<BuscaLugares.Lugar>()) }
    val avisoBuscaHospital = remember { mutableStateOf<String?>(null) }
    // One session id shared by the suggestion requests; aplicarHospital replaces it after a place
    // is chosen, so the next round of typing starts a new session.
    val sessaoBusca = remember { mutableStateOf(BuscaLugares.novaSessao()) }
    val resultadoTeste = remember { mutableStateOf<String?>(null) }
    val testando = remember { mutableStateOf(false) }
    // Both authorization flags are read once here and then refreshed by the resume observer below.
    val sobreposicao = remember { mutableStateOf(OverlayKeepAlive.INSTANCE.temPermissao(context)) }
    val acessibilidade = remember { mutableStateOf(CelesteAccessibilityService.instancia != null) }

    // Volta das telas do sistema: relê as autorizações ao retomar.
    val dono = LocalLifecycleOwner.current
    // Keyed on the lifecycle owner, so a new owner disposes the old registration and adds a fresh
    // observer; the block's last value is the effect's dispose result.
    DisposableEffect(dono) {
        val observador = LifecycleEventObserver { _, evento ->
            if (evento == Lifecycle.Event.ON_RESUME) {
                // Returning from the system settings screens fires ON_RESUME, so a newly granted
                // permission turns its row to Liberada without reopening this screen.
                sobreposicao.value = OverlayKeepAlive.INSTANCE.temPermissao(context)
                acessibilidade.value = CelesteAccessibilityService.instancia != null
            }
        }
        dono.lifecycle.addObserver(observador)
        AutorizacoesExtrasDisposable(dono, observador)
    }

    // Sugestões enquanto o nome do hospital é digitado, na sessão de busca atual.
    LaunchedEffect(hospitalNome.value, digitandoHospital.value) {
        val texto = hospitalNome.value.trim()
        // Trimmed text under three characters does nothing, e.g. " ab " trims to length 2;
        // suggestions already shown are left as they are.
        if (!digitandoHospital.value || texto.length < 3) return@LaunchedEffect
        delay(400)
        // On success the suggestion list is replaced; on failure the exception message becomes the
        // search warning.
        BuscaLugares.sugerir(context, texto, getSessaoBusca(sessaoBusca))
            .onSuccess { setSugestoesHospital(sugestoesHospital, it) }
            .onFailure { setAvisoBuscaHospital(avisoBuscaHospital, it.message) }
    }

    // The form plus the two result lists can be taller than the screen, hence the vertical scroll.
    Column(
        modifier = modifier.fillMaxWidth().verticalScroll(rememberScrollState()).padding(20.dp),
        verticalArrangement = Arrangement.spacedBy(12.dp),
    ) {
        OutlinedTextField(
            value = token.value,
            onValueChange = { token.value = it },
            label = rotulo(singletons.`getLambda$1949913253$app`()),
            singleLine = true,
            modifier = Modifier.fillMaxWidth(),
        )
        // Any edit of the name drops the chosen place: the place id is emptied, the coordinates
        // nulled and the typing flag raised, which rearms the suggestion effect.
        OutlinedTextField(
            value = hospitalNome.value,
            onValueChange = {
                hospitalNome.value = it
                hospitalPlaceId.value = ""
                hospitalLat.value = null
                hospitalLng.value = null
                setDigitandoHospital(digitandoHospital, true)
            },
            label = rotulo(singletons.`getLambda$_2000145700$app`()),
            placeholder = rotulo(singletons.`getLambda$552597755$app`()),
            trailingIcon = {
                IconButton(
                    onClick = {
                        escopo.launch {
                            // Runs in the screen's coroutine scope; the button is disabled while
                            // buscandoHospital is true.
                            buscarHospitaisPerto(
                                context, buscandoHospital, digitandoHospital,
                                sugestoesHospital, hospitaisPerto, avisoBuscaHospital,
                            )
                        }
                    },
                    enabled = !buscandoHospital.value,
                    content = rotulo(singletons.`getLambda$_1189626086$app`()),
                )
            },
            singleLine = true,
            modifier = Modifier.fillMaxWidth(),
        )
        if (buscandoHospital.value) LinearProgressIndicator(Modifier.fillMaxWidth())
        avisoBuscaHospital.value?.let { Text(it, color = TintaSuave) }
        // A tapped suggestion goes through buscarDetalhesHospital, which is handed the session and
        // every hospital field and list state.
        sugestoesHospital.value.forEach { sugestao ->
            ItemHospital(sugestao.nome, sugestao.endereco, sugestao.distanciaM) {
                escopo.launch {
                    buscarDetalhesHospital(
                        context, sugestao, buscandoHospital, sessaoBusca, hospitalNome,
                        hospitalEndereco, hospitalTelefone, hospitalLat, hospitalLng, hospitalPlaceId,
                        digitandoHospital, sugestoesHospital, hospitaisPerto, avisoBuscaHospital,
                    )
                }
            }
        }
        // Nearby places already hold name, address, phone, coordinates and id, so a tap applies
        // one directly with no further request.
        hospitaisPerto.value.forEach { lugar ->
            ItemHospital(lugar.nome, lugar.endereco, lugar.distanciaM) {
                aplicarHospital(
                    hospitalNome, hospitalEndereco, hospitalTelefone, hospitalLat, hospitalLng,
                    hospitalPlaceId, digitandoHospital, sugestoesHospital, hospitaisPerto,
                    avisoBuscaHospital, sessaoBusca, lugar,
                )
            }
        }
        // Editing the address nulls the coordinates but keeps the place id.
        OutlinedTextField(
            value = hospitalEndereco.value,
            onValueChange = {
                hospitalEndereco.value = it
                hospitalLat.value = null
                hospitalLng.value = null
            },
            label = rotulo(singletons.`getLambda$_1465975533$app`()),
            placeholder = rotulo(singletons.`getLambda$_705841294$app`()),
            modifier = Modifier.fillMaxWidth(),
        )
        OutlinedTextField(
            value = hospitalTelefone.value,
            onValueChange = { hospitalTelefone.value = it },
            label = rotulo(singletons.`getLambda$_422187564$app`()),
            placeholder = rotulo(singletons.`getLambda$337946675$app`()),
            singleLine = true,
            modifier = Modifier.fillMaxWidth(),
        )
        OutlinedTextField(
            value = hospitalObservacoes.value,
            onValueChange = { hospitalObservacoes.value = it },
            label = rotulo(singletons.`getLambda$621600405$app`()),
            placeholder = rotulo(singletons.`getLambda$1381734644$app`()),
            modifier = Modifier.fillMaxWidth(),
        )

        // testando turns true before the coroutine starts, so the button disables at once;
        // testarConexaoServidor is given the same state along with resultadoTeste.
        OutlinedButton(
            onClick = {
                setTestando(testando, true)
                escopo.launch { testarConexaoServidor(store, resultadoTeste, testando) }
            },
            enabled = !testando.value,
        ) { Text("Testar conexão com o servidor") }
        resultadoTeste.value?.let { Text(it, color = Tinta) }

        Autorizacao("Aparecer sobre outros apps", sobreposicao.value) {
            OverlayKeepAlive.INSTANCE.pedirPermissao(context)
        }
        Autorizacao("Acessibilidade da Celeste", acessibilidade.value) {
            // The flag is needed to start an activity from a context that may not be an Activity.
            context.startActivity(
                Intent(Settings.ACTION_ACCESSIBILITY_SETTINGS).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK),
            )
        }

        Row(horizontalArrangement = Arrangement.spacedBy(12.dp), verticalAlignment = Alignment.CenterVertically) {
            TextButton(onClick = onBack, content = semChecar(singletons.`getLambda$_1314527335$app`()))
            // Blank entries are skipped: an empty token field leaves the stored token, and a blank
            // hospital name saves no hospital; onBack runs in either case.
            Button(
                onClick = {
                    if (token.value.isNotBlank()) store.saveTokenServidor(token.value)
                    if (hospitalNome.value.isNotBlank()) {
                        HospitalReferencia.salvar(
                            context,
                            hospitalNome.value,
                            hospitalEndereco.value,
                            hospitalTelefone.value,
                            hospitalObservacoes.value,
                            hospitalLat.value,
                            hospitalLng.value,
                            hospitalPlaceId.value,
                        )
                    }
                    onBack()
                },
            ) { Text("Salvar") }
        }
        // Clears the stored user session before handing control to onDisconnected.
        TextButton(
            onClick = {
                store.clearUserSession()
                onDisconnected()
            },
        ) { Text("Desconectar") }
    }
}

/**
 * Shows one place: the name, then the address and readable distance joined by " · " with blank
 * parts dropped, so a blank address leaves only the distance.
 */
@Composable
private fun ItemHospital(nome: String, endereco: String, distanciaM: Int?, onClick: () -> Unit) {
    Column(Modifier.fillMaxWidth().clickable(onClick = onClick).padding(vertical = 6.dp)) {
        Text(nome, color = Tinta)
        Text(
            listOf(endereco, BuscaLugares.distanciaLegivel(distanciaM)).filter { it.isNotBlank() }.joinToString(" · "),
            color = TintaSuave,
        )
    }
}

/**
 * Shows Liberada when the authorization is granted, otherwise a Liberar button that calls pedir.
 */
@Composable
private fun Autorizacao(nome: String, concedida: Boolean, pedir: () -> Unit) {
    Row(Modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically) {
        Text(nome, Modifier.weight(1f), color = Tinta)
        if (concedida) Text("Liberada", color = TintaSuave)
        else TextButton(onClick = pedir) { Text("Liberar") }
    }
}

/**
 * Each of these setters writes a state object owned by SettingsScreen, so readers of that state
 * recompose.
 */
internal fun setBuscandoHospital(estado: MutableState<Boolean>, valor: Boolean) { estado.value = valor }
internal fun setDigitandoHospital(estado: MutableState<Boolean>, valor: Boolean) { estado.value = valor }
internal fun setTestando(estado: MutableState<Boolean>, valor: Boolean) { estado.value = valor }
internal fun setResultadoTeste(estado: MutableState<String?>, valor: String?) { estado.value = valor }
internal fun setAvisoBuscaHospital(estado: MutableState<String?>, valor: String?) { estado.value = valor }
internal fun getSessaoBusca(estado: MutableState<String>): String = estado.value

internal fun setSugestoesHospital(
    estado: MutableState<List<BuscaLugares.Sugestao>>,
    valor: List<BuscaLugares.Sugestao>,
) { estado.value = valor }

internal fun setHospitaisPerto(estado: MutableState<List<BuscaLugares.Lugar>>, valor: List<BuscaLugares.Lugar>) {
    estado.value = valor
}

/** Preenche os campos com o lugar escolhido, fecha as listas e abre nova sessão de busca. */
internal fun aplicarHospital(
    hospitalNome: MutableState<String>,
    hospitalEndereco: MutableState<String>,
    hospitalTelefone: MutableState<String>,
    hospitalLat: MutableState<Double?>,
    hospitalLng: MutableState<Double?>,
    hospitalPlaceId: MutableState<String>,
    digitandoHospital: MutableState<Boolean>,
    sugestoesHospital: MutableState<List<BuscaLugares.Sugestao>>,
    hospitaisPerto: MutableState<List<BuscaLugares.Lugar>>,
    avisoBuscaHospital: MutableState<String?>,
    sessaoBusca: MutableState<String>,
    lugar: BuscaLugares.Lugar,
) {
    hospitalNome.value = lugar.nome
    hospitalEndereco.value = lugar.endereco
    hospitalTelefone.value = lugar.telefone
    hospitalLat.value = lugar.lat
    hospitalLng.value = lugar.lng
    hospitalPlaceId.value = lugar.id
    // Lowering the typing flag keeps the name change above from restarting a search for the
    // applied name.
    digitandoHospital.value = false
    sugestoesHospital.value = emptyList()
    hospitaisPerto.value = emptyList()
    avisoBuscaHospital.value = null
    // A new session for the next search, as the chosen place ends the current one.
    sessaoBusca.value = BuscaLugares.novaSessao()
}
