package com.welrevio.enfermeira.ui.casa

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Button
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.Composer
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.currentComposer
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.welrevio.enfermeira.data.AgendaCuidados
import com.welrevio.enfermeira.data.ConferenciaFamilia
import com.welrevio.enfermeira.data.Emergencia
import com.welrevio.enfermeira.data.Parente
import com.welrevio.enfermeira.data.Parentes
import com.welrevio.enfermeira.data.SecureConfigStore
import com.welrevio.enfermeira.ui.theme.ColorKt
import com.welrevio.enfermeira.ui.vidro.FundoVidro
import com.welrevio.enfermeira.ui.vidro.ParametrosVidro
import com.welrevio.enfermeira.ui.vidro.VidroLiquidoKt
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

private val singletons = `ComposableSingletons$TelaInicialIdosoKt`.INSTANCE

private fun texto(lambda: Any): @Composable () -> Unit = semChecar(lambda)

private fun cor(valor: Long) = Color(valor.toULong())

/**
 * A tela inicial do idoso: a família e os remédios, a chamada com a família
 * ([tela] "conferencia") e o caminho para as configurações.
 */
@Composable
fun TelaInicialIdoso(
    store: SecureConfigStore,
    onVerConfiguracoes: () -> Unit,
    modifier: Modifier = Modifier,
    tela: String = "casa",
) {
    var telaAtual by remember(tela) { mutableStateOf(tela) }
    val fundo = remember {
        FundoVidro {
            drawRect(Brush.verticalGradient(listOf(cor(ColorKt.getCelestePapel()), cor(ColorKt.getCelestePapel2()))))
        }
    }
    AreaVidro(fundo, modifier.fillMaxSize()) {
        if (telaAtual == "conferencia") {
            TelaConferencia(onVoltar = { telaAtual = "casa" })
        } else {
            TelaCasa(onChamarFamilia = { telaAtual = "conferencia" }, onVerConfiguracoes = onVerConfiguracoes)
        }
    }
}

@Composable
private fun TelaCasa(onChamarFamilia: () -> Unit, onVerConfiguracoes: () -> Unit) {
    val context = LocalContext.current
    val escopo = rememberCoroutineScope()
    var parentes by remember { mutableStateOf(Parentes.INSTANCE.carregar(context)) }
    var remedios by remember { mutableStateOf(AgendaCuidados.listar(context)) }
    var nomeParente by remember { mutableStateOf("") }
    var telefoneParente by remember { mutableStateOf("") }
    var nomeRemedio by remember { mutableStateOf("") }
    var doseRemedio by remember { mutableStateOf("") }
    var horarioRemedio by remember { mutableStateOf("") }

    Column(
        Modifier.fillMaxSize().verticalScroll(rememberScrollState()).padding(20.dp),
        verticalArrangement = Arrangement.spacedBy(12.dp),
    ) {
        BotaoVidro(onClick = onChamarFamilia, testTag = "chamar_familia") { Rotulo("Chamar a família") }
        // O botão de emergência e o painel que acompanha Emergencia.estado (contagem, passos, CANCELAR/PARAR).
        val emergencia by Emergencia.estado.collectAsState()
        if (emergencia.titulo.isNotBlank()) {
            Text(emergencia.titulo, style = MaterialTheme.typography.titleLarge)
            if (emergencia.fase == Emergencia.Fase.CONTANDO) Text("${emergencia.segundos}", fontSize = 48.sp)
            Text(emergencia.detalhe)
            emergencia.passos.forEach { Text(it.texto) }
        }
        if (emergencia.fase == Emergencia.Fase.PARADO) {
            BotaoVidro(onClick = { Emergencia.iniciar(context, parentes) }, testTag = "emergencia") { Rotulo("Emergência") }
        } else {
            BotaoVidro(onClick = { Emergencia.cancelar(context) }, testTag = "parar_emergencia") {
                Rotulo(if (emergencia.fase == Emergencia.Fase.CONTANDO) "CANCELAR" else "PARAR")
            }
        }

        Text("Família", style = MaterialTheme.typography.titleLarge)
        parentes.forEach { p ->
            Linha("${p.nome} · ${p.telefone}") {
                parentes = parentes - p
                Parentes.INSTANCE.salvar(context, parentes)
            }
        }
        OutlinedTextField(
            value = nomeParente,
            onValueChange = { nomeParente = it },
            label = texto(singletons.`getLambda$_518169834$app`()),
            placeholder = texto(singletons.`getLambda$1903583925$app`()),
            singleLine = true,
            modifier = Modifier.fillMaxWidth(),
        )
        OutlinedTextField(
            value = telefoneParente,
            onValueChange = { telefoneParente = it },
            label = texto(singletons.`getLambda$739558093$app`()),
            placeholder = texto(singletons.`getLambda$172646060$app`()),
            keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Phone),
            singleLine = true,
            modifier = Modifier.fillMaxWidth(),
        )
        Button(
            onClick = {
                // O telefone é o código do cuidador: vira o token do parente.
                val telefone = Parentes.INSTANCE.normalizarTelefone(telefoneParente)
                parentes = parentes + Parente(nomeParente.trim(), telefone, telefone)
                Parentes.INSTANCE.salvar(context, parentes)
                nomeParente = ""
                telefoneParente = ""
            },
            enabled = nomeParente.isNotBlank() && telefoneParente.isNotBlank(),
        ) { Text("Adicionar parente") }

        Text("Remédios", style = MaterialTheme.typography.titleLarge)
        remedios.forEach { r ->
            Linha("${r.nome} ${r.dose} · ${r.horario}".replace("  ", " ")) {
                AgendaCuidados.remover(context, r.id)
                remedios = AgendaCuidados.listar(context)
            }
        }
        OutlinedTextField(
            value = nomeRemedio,
            onValueChange = { nomeRemedio = it },
            placeholder = texto(singletons.`getLambda$_175747720$app`()),
            singleLine = true,
            modifier = Modifier.fillMaxWidth(),
        )
        OutlinedTextField(
            value = doseRemedio,
            onValueChange = { doseRemedio = it },
            placeholder = texto(singletons.`getLambda$159112353$app`()),
            singleLine = true,
            modifier = Modifier.fillMaxWidth(),
        )
        OutlinedTextField(
            value = horarioRemedio,
            onValueChange = { horarioRemedio = it },
            placeholder = texto(singletons.`getLambda$_1497995904$app`()),
            singleLine = true,
            modifier = Modifier.fillMaxWidth(),
        )
        Button(
            onClick = {
                // Um remédio por horário da lista ("08:00, 14:00, 20:00").
                horarioRemedio.split(",").filter { it.isNotBlank() }.forEach { horario ->
                    AgendaCuidados.adicionar(context, nomeRemedio, doseRemedio, horario)
                }
                remedios = AgendaCuidados.listar(context)
                nomeRemedio = ""
                doseRemedio = ""
                horarioRemedio = ""
            },
            enabled = nomeRemedio.isNotBlank() && horarioRemedio.isNotBlank(),
        ) { Text("Adicionar remédio") }

        BotaoVidro(
            onClick = { escopo.launch(Dispatchers.IO) { TelaInicialIdosoPermissoes(context).liberarPermissoes() } },
            testTag = "liberar_permissoes",
        ) { Rotulo("Liberar permissões") }
        BotaoVidro(onClick = onVerConfiguracoes, testTag = "configuracoes") { Rotulo("Configurações") }
    }
}

/** A chamada de vídeo com a família: liga, mostra quem está na sala e desliga. */
@Composable
private fun TelaConferencia(onVoltar: () -> Unit) {
    val context = LocalContext.current
    val estado by ConferenciaFamilia.estado.collectAsState()
    var camera by remember { mutableStateOf(true) }
    var microfone by remember { mutableStateOf(true) }
    Column(
        Modifier.fillMaxSize().padding(20.dp),
        verticalArrangement = Arrangement.spacedBy(12.dp),
    ) {
        Text("Chamada com a família", style = MaterialTheme.typography.titleLarge)
        if (estado.status.isNotBlank()) Text(estado.status)
        estado.remotos.forEach { Text(if (it.video != null) "${it.nome} (com vídeo)" else it.nome) }
        if (estado.fase == ConferenciaFamilia.Fase.LIVRE) {
            BotaoVidro(
                onClick = {
                    TelaConferenciaChamada(context, Parentes.INSTANCE.carregar(context), false).iniciarConferencia()
                },
                testTag = "ligar",
            ) { Rotulo("Ligar para a família") }
        } else {
            Row(horizontalArrangement = Arrangement.spacedBy(12.dp)) {
                TextButton(onClick = { camera = !camera; ConferenciaFamilia.setCamera(camera) }) {
                    Text(if (camera) "Desligar câmera" else "Ligar câmera")
                }
                TextButton(onClick = { microfone = !microfone; ConferenciaFamilia.setMicrofone(microfone) }) {
                    Text(if (microfone) "Desligar microfone" else "Ligar microfone")
                }
            }
            BotaoVidro(onClick = { ConferenciaFamilia.desligar(context) }, testTag = "desligar") { Rotulo("Desligar") }
        }
        TextButton(onClick = onVoltar) { Text("Voltar") }
    }
}

@Composable
private fun Linha(texto: String, onRemover: () -> Unit) {
    Row(Modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically) {
        Text(texto, Modifier.weight(1f))
        TextButton(onClick = onRemover) { Text("Remover") }
    }
}

@Composable
private fun BoxScope.Rotulo(texto: String) {
    Text(
        texto,
        Modifier.align(Alignment.Center).padding(horizontal = 24.dp, vertical = 16.dp),
        color = cor(ColorKt.getCelesteTinta()),
        fontSize = 20.sp,
    )
}

/**
 * Troca o tipo de um lambda composable entre o Kotlin e o Java (FunctionN com Composer e Int).
 * Sem `as` de tipo função: o lambda composable implementa várias aridades e o `as` do Kotlin
 * só aceitaria a primeira.
 */
@Suppress("UNCHECKED_CAST")
internal fun <T> semChecar(valor: Any): T = valor as T

private fun paraJava(conteudo: @Composable BoxScope.() -> Unit): Function3<BoxScope, Composer, Int, Unit> =
    semChecar(conteudo)

/** [VidroLiquidoKt.AreaVidro] chamada do Kotlin. */
@Composable
private fun AreaVidro(fundo: FundoVidro, modifier: Modifier, conteudo: @Composable BoxScope.() -> Unit) {
    VidroLiquidoKt.AreaVidro(
        fundo, modifier, paraJava(conteudo), currentComposer, 0, 0,
    )
}

/** Cápsula de vidro clicável ([VidroLiquidoKt.VidroLiquido_Ik4Y2ug]) com a forma e o vidro padrão. */
@Composable
internal fun BotaoVidro(
    onClick: () -> Unit,
    testTag: String,
    modifier: Modifier = Modifier.fillMaxWidth(),
    conteudo: @Composable BoxScope.() -> Unit,
) {
    // Os bits 2, 4, 8 e 16 pedem os padrões de forma, parâmetros, cor e espessura da borda.
    VidroLiquidoKt.VidroLiquido_Ik4Y2ug(
        modifier, null, ParametrosVidro(), 0L, 0f, onClick, testTag,
        paraJava(conteudo), currentComposer, 0, 0x1e,
    )
}
