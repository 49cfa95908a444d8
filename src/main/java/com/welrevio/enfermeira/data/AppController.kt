/*
 * Carries out assistant commands on the device: opening, closing and configuring apps, brightness,
 * media volume, WhatsApp links and car navigation. Most commands return a short Portuguese status
 * sentence. App names are turned into package names through a fixed alias table, then keyword
 * candidate lists, then launcher labels. App and navigation launches go through one helper that
 * tries the accessibility service instance before the plain context. Route requests check which
 * navigation apps are installed and geocode the destination on a worker thread with a time limit.
 * After launching the chosen app they append a distance, arrival time and destination weather when
 * the data allows. The only mutable state is the last destination whose navigation launch
 * succeeded, which lets a later call repeat that route.
 */
package com.welrevio.enfermeira.data

import android.app.ActivityManager
import android.content.Context
import android.content.Intent
import android.location.Geocoder
import android.media.AudioManager
import android.net.Uri
import android.provider.Settings
import android.util.Log
import com.welrevio.enfermeira.CelesteAccessibilityService
import java.util.Calendar
import java.util.Locale
import java.util.concurrent.Callable
import java.util.concurrent.Executors
import java.util.concurrent.TimeUnit
import java.util.concurrent.TimeoutException
import kotlin.math.max

/**
 * The location provider is optional. When it is null, geocoding is not biased toward the user and
 * route replies omit the distance and arrival estimate, since both read its ultimaLocalizacao.
 */
class AppController(
    private val context: Context,
    private val locationProvider: LocationProvider? = null
) {

/**
 * Looked up from the context on every access rather than cached; controlarVolume reads it once
 * into a local.
 */
private val audioManager: AudioManager
get() = context.getSystemService(Context.AUDIO_SERVICE) as AudioManager

/**
 * Opens the system screen where the user grants this package permission to write system settings;
 * ajustarBrilho calls it instead of changing brightness when that permission is missing. Failures
 * are only logged, so the caller still returns its "screen opened" sentence.
 */
private fun abrirPermissaoBrilho() {
try {
val i = Intent(
android.provider.Settings.ACTION_MANAGE_WRITE_SETTINGS,
Uri.parse("package:" + context.packageName)
)

// NEW_TASK is required because this context need not be an Activity, and starting an activity from
// a non-Activity context without it throws.
i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
context.startActivity(i)
} catch (e: Exception) {
Log.e("CELESTE", "Erro ao abrir permissão de brilho: ${e.message}")
}
}

/* ── Helper para iniciar Activity de forma segura ── */
private fun iniciarAtividadeSegura(intent: Intent): Boolean {
// The flags are added to the caller's own Intent object, so the passed intent is modified.
// CLEAR_TOP reuses a running instance of the target activity by clearing activities above it in
// its task.
intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP)
return try {
// Uses the accessibility service instance as the launching context when one exists, and the held
// context when it is null. Any exception from either path leads to one more attempt with the plain
// context below, so false is returned only when that retry also throws.
CelesteAccessibilityService.instancia?.let {
it.startActivity(intent)
Log.d("CELESTE", "Atividade iniciada via CelesteAccessibilityService")
} ?: run {
context.startActivity(intent)
Log.d("CELESTE", "Atividade iniciada via Context")
}
true
} catch (e: Exception) {
Log.e("CELESTE", "Falha ao iniciar atividade via serviço: ${e.message}")
try {
context.startActivity(intent)
true
} catch (e2: Exception) {
Log.e("CELESTE", "Falha definitiva ao iniciar atividade: ${e2.message}")
false
}
}
}

// Resolução universal de coordenadas via Geocoder nativo
data class CoordenadaDestino(
val latitude: Double,
val longitude: Double,
val enderecoFormatado: String?
)

data class RotaHospitalInfo(
    val destino: String,
    val enderecoFormatado: String,
    val distanciaTexto: String,
    val horaChegada: String,
    val minutosEstimados: Int,
    val latitude: Double?,
    val longitude: Double?
)

/**
 * Readable by callers but assigned only inside this class, after a navigation launch succeeds. It
 * stays null until then and lives only as long as this instance.
 */
var ultimoDestino: String? = null
private set

/**
 * Resolves free text to coordinates. It returns null when the Geocoder is absent, finds nothing,
 * throws, or takes longer than 1800 ms. A fresh single-thread executor is created per call and
 * shut down in the finally block whether or not a result arrived.
 */
private fun obterCoordenadas(query: String): CoordenadaDestino? {
    if (!Geocoder.isPresent()) {
        Log.w("CELESTE", "Geocoder não está disponível neste dispositivo.")
        return null
    }
    try {
        val executor = Executors.newSingleThreadExecutor()
        // O Geocoder bloqueia; roda em outra thread para poder aplicar um tempo limite
        val future = executor.submit(Callable<CoordenadaDestino?> {
            // The pt-BR locale shapes the language of the address lines the Geocoder returns.
            val geocoder = Geocoder(context, Locale.forLanguageTag("pt-BR"))
            // Priorizar busca próxima se houver localização atual
            val loc = locationProvider?.ultimaLocalizacao
            val list = if (loc != null) {
                // With a known location, the first search is limited to a box 0.6 degrees on each
                // side of it; for example, latitude -23.5 gives a band from -24.1 to -22.9. Only
                // when that box yields nothing is the query repeated without bounds.
                val raio = 0.6 // em graus
                val proximos = geocoder.getFromLocationName(
                    query, 1,
                    loc.latitude - raio, loc.longitude - raio,
                    loc.latitude + raio, loc.longitude + raio
                )
                if (proximos.isNullOrEmpty()) geocoder.getFromLocationName(query, 1) else proximos
            } else geocoder.getFromLocationName(query, 1)

            if (!list.isNullOrEmpty()) {
                val address = list[0]
                // The first address line becomes the spoken destination name; when the Address has
                // none, the original query text is kept.
                val formatted = address.getAddressLine(0) ?: query
                Log.d("CELESTE", "Geocoder resolveu '$query' -> '$formatted' [${address.latitude}, ${address.longitude}]")
                CoordenadaDestino(address.latitude, address.longitude, formatted)
            } else {
                Log.w("CELESTE", "Geocoder não encontrou coordenadas para: '$query'")
                null
            }
        })
        try {
            // Returning inside try still runs the finally shutdown. A TimeoutException cancels the
            // task with interruption and falls through to return null. An ExecutionException from
            // a failed lookup is caught by the outer handler and also yields null.
            return future.get(1800L, TimeUnit.MILLISECONDS)
        } catch (e: TimeoutException) {
            future.cancel(true)
            Log.w("CELESTE", "Geocoder excedeu tempo limite (1.8s) para '$query'. Prosseguindo com busca direta textual.")
        } finally {
            executor.shutdown()
        }
    } catch (e: Exception) {
        Log.e("CELESTE", "Erro no Geocoder para '$query': ${e.message}")
    }
    return null
}

/* ── Apelidos para nomes de app ── */
private val apelidos: Map<String, String> = mapOf(
/* Navegação */
    "waze"          to "com.waze",
    "maps"          to "com.google.android.apps.maps",
    "google maps"   to "com.google.android.apps.maps",
    "mapas"         to "com.google.android.apps.maps",
/* Media */
    "spotify"       to "com.spotify.music",
    "youtube"       to "com.google.android.youtube",
    "youtube music" to "com.google.android.apps.youtube.music",
/* Comunicação */
    "whatsapp"      to "com.whatsapp",
    "telefone"      to "com.android.dialer",
    "mensagens"     to "com.google.android.apps.messaging",
    "chrome"        to "com.android.chrome",
    "gmail"         to "com.google.android.gm",
    "agenda"        to "com.google.android.calendar",
/* Utilidades */
    "calculadora"   to "com.miui.calculator",
    "camera"        to "com.android.camera",
    "câmera"        to "com.android.camera",
    "galeria"       to "com.miui.gallery",
    "fotos"         to "com.google.android.apps.photos",
/* Sistema */
    "configurações" to "com.android.settings",
    "configuracoes" to "com.android.settings"
)

/**
 * Maps a spoken app name to a package in stages, stopping at the first hit: exact alias, longest
 * contained alias, keyword candidate lists, then launcher labels. Alias hits are returned early
 * only when installed. If every later stage fails, the alias package is still returned, so a
 * non-null result does not prove the app is installed. Example: "câmera" hits its alias directly;
 * if that package is missing, the camera keyword list is tried in order.
 */
private fun pacotePara(nomeApp: String): String? {
    // The alias keys and the lowercased launcher labels are all compared against this value, which
    // makes every later match case-insensitive and ignores surrounding spaces.
    val n = nomeApp.lowercase().trim()

    // 1. Tentar apelido exato
    var pacote = apelidos[n]

    // 2. Busca parcial em apelidos genéricos
    if (pacote == null) {
        // The longest alias contained in the name wins, so "abrir youtube music" matches
        // "youtube music" and not "youtube".
        pacote = apelidos.entries.filter { (apelido, _) ->
            n.contains(apelido)
        }.maxByOrNull { it.key.length }?.value
    }

    // 3. Se achou via apelido e está instalado, usar direto
    if (pacote != null) {
        if (isPacoteInstalado(pacote)) return pacote
    }

    // 4. Busca por nome semântico (se o apelido falhou ou pacote não instalado)
    val candidatos = when {
        // The when takes only the first matching branch, so a name containing several keywords
        // uses just the earliest list. "youtube music" is tested before "youtube" so the music app
        // is chosen for it.
        n.contains("calculadora") -> listOf(
            "com.sec.android.app.popupcalculator", // Samsung
            "com.google.android.calculator",      // Google
            "com.miui.calculator"                 // Xiaomi
        )
        n.contains("camera") || n.contains("câmera") -> listOf(
            "com.sec.android.app.camera",         // Samsung
            "com.google.android.GoogleCamera",    // Google
            "com.android.camera"                  // AOSP
        )
        n.contains("galeria") || n.contains("fotos") -> listOf(
            "com.sec.android.gallery3d",         // Samsung
            "com.google.android.apps.photos",    // Google
            "com.miui.gallery"                   // Xiaomi
        )
        n.contains("telefone") || n.contains("ligar") -> listOf(
            "com.samsung.android.dialer",        // Samsung
            "com.google.android.dialer",        // Google
            "com.android.dialer"                // AOSP
        )
        n.contains("mensagens") || n.contains("sms") -> listOf(
            "com.samsung.android.messaging",    // Samsung
            "com.google.android.apps.messaging" // Google
        )
        n.contains("relogio") || n.contains("relógio") || n.contains("alarme") -> listOf(
            "com.sec.android.app.clockpackage", // Samsung
            "com.google.android.deskclock"      // Google
        )
        n.contains("arquivos") || n.contains("meus arquivos") -> listOf(
            "com.sec.android.app.myfiles",      // Samsung
            "com.google.android.apps.nbu.files" // Google
        )
        n.contains("waze") -> listOf("com.waze")
        n.contains("maps") || n.contains("mapa") -> listOf("com.google.android.apps.maps")
        n.contains("youtube music") -> listOf("com.google.android.apps.youtube.music")
        n.contains("youtube") -> listOf("com.google.android.youtube")
        n.contains("spotify") -> listOf("com.spotify.music")
        n.contains("whatsapp") -> listOf("com.whatsapp")
        else -> emptyList()
    }

    // Candidates are tried in list order, so when more than one vendor's app is installed, the
    // earlier entry wins.
    for (c in candidatos) {
        if (isPacoteInstalado(c)) return c
    }

    // 5. Busca dinâmica por Nome de Exibição (Label) via PackageManager
    try {
        val pm = context.packageManager
        val intent = Intent(Intent.ACTION_MAIN, null).apply {
            addCategory(Intent.CATEGORY_LAUNCHER)
        }
        // Lists every activity shown in the launcher; labels are loaded and lowercased again in
        // each of the two passes below.
        val list = pm.queryIntentActivities(intent, 0)
        
        // Match exato de Label
        for (resolveInfo in list) {
            val label = resolveInfo.loadLabel(pm).toString().lowercase()
            // The whole list is searched for an exact label first, so an app named exactly as
            // spoken beats one whose label merely contains the words.
            if (label == n) return resolveInfo.activityInfo.packageName
        }
        
        // Match parcial de Label
        for (resolveInfo in list) {
            val label = resolveInfo.loadLabel(pm).toString().lowercase()
            // Matches in both directions: spoken "notas" against label "notas rápidas", or spoken
            // "abrir notas" against label "notas". The first matching entry in query order is
            // taken. The emptiness check keeps a blank name from matching every label.
            if (n.isNotEmpty() && (label.contains(n) || n.contains(label))) {
                return resolveInfo.activityInfo.packageName
            }
        }
        
        return pacote // Retorna o pacote do apelido original se não achou por label (pode não estar instalado)
    } catch (e: Exception) {
        Log.w("CELESTE", "Erro ao buscar apps dinamicamente: ${e.message}")
        // A PackageManager error also falls back to the alias result, which may be null.
        return pacote
    }
}

fun abrirApp(nomeApp: String): String {
    val packageName = pacotePara(nomeApp)
        ?: return "Não conheço um aplicativo chamado $nomeApp."
    val pm = context.packageManager
    var intent = pm.getLaunchIntentForPackage(packageName)
    
    // getLaunchIntentForPackage was null, so isPacoteInstalado can only be true here through its
    // getPackageInfo check.
    if (intent == null) {
        if (isPacoteInstalado(packageName)) {
            // Se o pacote está instalado mas não tem launch intent (ex: componentes ocultos),
            // tentar montar um intent MAIN/LAUNCHER manualmente
            intent = Intent(Intent.ACTION_MAIN).apply {
                addCategory(Intent.CATEGORY_LAUNCHER)
                setPackage(packageName)
            }
        } else {
            return "O aplicativo $nomeApp não parece estar instalado."
        }
    }
    
    return try {
        // The intent cannot be null here, because the only null path returned above. Success is
        // reported as soon as the helper returns true, without checking that the app reached the
        // foreground.
        if (!iniciarAtividadeSegura(intent!!)) return "Não consegui abrir o $nomeApp."
        Log.d("CELESTE", "App aberto: $packageName")
        "Abrindo ${nomeApp}."
    } catch (e: Exception) {
        Log.e("CELESTE", "Erro ao abrir app: ${e.message}")
        "Não consegui abrir o $nomeApp."
    }
}

/**
 * Opens the system app-info screen for the resolved package. It starts the activity from the
 * context directly rather than through the launch helper, and any launch error becomes the failure
 * sentence.
 */
fun abrirConfiguracoesDoApp(nomeApp: String): String {
val packageName = pacotePara(nomeApp)
?: return "Não conheço um aplicativo chamado $nomeApp."
return try {
val intent = Intent(
Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
Uri.parse("package:$packageName")
).apply {
addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
}
context.startActivity(intent)
"Abri as configurações do $nomeApp."
} catch (e: Exception) {
"Não consegui abrir as configurações do $nomeApp."
}
}

/**
 * Without write-settings permission this only opens the permission screen and returns, so the
 * request has to be repeated after the user grants it.
 */
fun ajustarBrilho(percentual: Int): String {
if (!podeAjustarBrilho()) {
abrirPermissaoBrilho()
return "Preciso de autorização para mudar o brilho. Abri a tela de permissão."
}

try {

// Integer conversion from percent to 0..255. For example, 50 gives 127; 2 gives 5, which the clamp
// below raises to 10; and 150 gives 382, which is capped at 255. The reply still echoes the
// percentage as requested.
val valor = (percentual * 255) / 100

// 🔥 remove auto brilho
Settings.System.putInt(
context.contentResolver,
Settings.System.SCREEN_BRIGHTNESS_MODE,
Settings.System.SCREEN_BRIGHTNESS_MODE_MANUAL
)

Settings.System.putInt(
context.contentResolver,
Settings.System.SCREEN_BRIGHTNESS,
valor.coerceIn(10, 255)
)

return "Brilho ajustado para $percentual por cento."

} catch (e: Exception) {
Log.e("CELESTE", "Erro no brilho: ${e.message}")
return "Não consegui ajustar o brilho."
}
}

/**
 * Works on the media stream only. Relative steps change the level by one fifth of the stream
 * maximum and clamp to its range: with maximum 15 the step is 3, so raising from 14 gives 17,
 * capped at 15. Flags are 0, so no volume panel is shown.
 */
fun controlarVolume(comando: String, nivel: Int?): String {

val audio = audioManager

val maxGlobal = audio.getStreamMaxVolume(AudioManager.STREAM_MUSIC)
val atualGlobal = audio.getStreamVolume(AudioManager.STREAM_MUSIC)

try {

// Matching uses the lowercased command. "silenciar" and "mudo" behave identically, and any other
// word returns the not-understood sentence without touching the volume.
when (comando.lowercase()) {

"silenciar" -> {
audio.setStreamVolume(AudioManager.STREAM_MUSIC, 0, 0)
return "Som silenciado."
}

"subir", "aumentar" -> {
val novo = atualGlobal + (maxGlobal / 5)
audio.setStreamVolume(
AudioManager.STREAM_MUSIC,
novo.coerceAtMost(maxGlobal),
0
)
return "Volume aumentado."
}

"baixar", "diminuir" -> {
val novo = atualGlobal - (maxGlobal / 5)
audio.setStreamVolume(
AudioManager.STREAM_MUSIC,
novo.coerceAtLeast(0),
0
)
return "Volume reduzido."
}

"definir" -> {

// A null level returns a request for the value. Otherwise the percentage is scaled with integer
// division (50 of a maximum of 15 gives 7), and results outside 0..maximum are clamped.
val target = nivel ?: return "Preciso saber o valor do volume."

audio.setStreamVolume(
AudioManager.STREAM_MUSIC,
((target * maxGlobal) / 100).coerceIn(
0,
maxGlobal
),
0
)

return "Volume ajustado para $target por cento."
}

"mudo" -> {
audio.setStreamVolume(AudioManager.STREAM_MUSIC, 0, 0)
return "Som silenciado."
}

else -> return "Não entendi o que fazer com o volume."
}

} catch (e: Exception) {
Log.e("CELESTE", "Erro no volume: ${e.message}")
return "Não consegui ajustar o volume."
}
}

/**
 * Returns true once an activity for the send link has started, not when anything is delivered; the
 * link carries the phone number and the encoded text.
 */
fun enviarWhatsApp(numero: String, mensagem: String): Boolean {

// Limpa tudo que não é dígito
val digits = numero.filter { it.isDigit() }

// A number with no digits at all returns false before any intent is built.
if (digits.isBlank()) return false

val phoneNormalizado = Parentes.INSTANCE.normalizarTelefone(digits)

// Número com DDD (10 ou 11 dígitos) recebe o código do país
val numeroFinal = when {
// Only the normalized form is checked and prefixed with 55; for any other length the raw digits
// are sent unchanged. If normalization yields 11987654321 (11 characters), the link uses
// 5511987654321.
phoneNormalizado.length in 10..11 -> "55$phoneNormalizado"
else -> digits
}

// URLEncoder encodes the message as form data, so spaces become plus signs in the text parameter.
val uri = Uri.parse(
"https://api.whatsapp.com/send?phone=$numeroFinal&text=${
java.net.URLEncoder.encode(mensagem, "UTF-8")
}"
)

// The first attempt pins the WhatsApp package. If that throws, the same https link is opened
// without a package, so any app that handles the URL can take it.
val intent = Intent(Intent.ACTION_VIEW, uri).apply {
setPackage("com.whatsapp")
setFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
}

return try {

context.startActivity(intent)

Log.i("CELESTE", "WhatsApp aberto para $numeroFinal")

true

} catch (e: Exception) {

// fallback (sem package)

try {

val fallbackIntent = Intent(Intent.ACTION_VIEW, uri).apply {
setFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
}

context.startActivity(fallbackIntent)

true

} catch (e2: Exception) {

Log.w("CELESTE", "Falha ao abrir WhatsApp: ${e2.message}")

false
}
}
}

/**
 * For a blank name or "atual", the package comes from ScreenContext.ultimoPacote. Otherwise it
 * comes from pacotePara, and as a last resort the spoken text itself is used as a package name.
 * pacotePara("") matches no alias or keyword, so a blank name with no recorded package goes to the
 * home-screen path.
 */
fun fecharApp(nomeApp: String): String {
    val pacote = if (nomeApp.isBlank() || nomeApp.equals("atual", ignoreCase = true)) {
        // Tentar identificar o pacote que está atualmente em primeiro plano
        ScreenContext.ultimoPacote.takeIf { it.isNotBlank() } ?: pacotePara(nomeApp)
    } else {
        pacotePara(nomeApp) ?: nomeApp
    }

    if (pacote == null || pacote.isBlank()) {
        // Se não soubermos o pacote, voltar para a tela inicial
        CelesteAccessibilityService.instancia?.irParaInicio()
        return "Fechei o aplicativo e voltei para a tela inicial."
    }

    // Packages containing "waze" or "maps" first have their active navigation cancelled through
    // the accessibility service before the app is closed.
    if (pacote.contains("waze") || pacote.contains("maps")) {
                CelesteAccessibilityService.instancia?.cancelarNavegacao()
    }
    // Both the accessibility-service close and killBackgroundProcesses are attempted, and neither
    // outcome changes the returned sentence.
    CelesteAccessibilityService.instancia?.fecharApp(pacote)

            // Tentar também fechar processos em background
                try {
                    val am = context.getSystemService(Context.ACTIVITY_SERVICE) as? ActivityManager
                    am?.killBackgroundProcesses(pacote)
                    Log.d("CELESTE", "fecharApp: killBackgroundProcesses executado para $pacote")
                } catch (e: Exception) {
                    Log.w("CELESTE", "Erro ao executar killBackgroundProcesses para $pacote: ${e.message}")
                }
                return "Pronto, encerrei o ${if (nomeApp.isBlank()) "aplicativo" else nomeApp}."
    }

/**
 * The argument is a package name. A launcher intent proves the package is present; otherwise
 * getPackageInfo, which throws for an unknown package, decides.
 */
fun isPacoteInstalado(nomeApp: String): Boolean {
val pm = context.packageManager
// Verifica se o pacote possui uma atividade LAUNCHER, ou seja,
// se o app existe e pode ser aberto pelo usuário.
if (pm.getLaunchIntentForPackage(nomeApp) != null) return true

// Caso não tenha launcher (apps de sistema/serviços), checamos se o pacote existe fisicamente
return try {
pm.getPackageInfo(nomeApp, 0)
true
} catch (e: Exception) {
false
}
}

fun podeAjustarBrilho(): Boolean {
return Settings.System.canWrite(context)
}

// ── Traçar rota via Waze ou Google Maps (resolução de destino via Geocoder) ──

fun refazerRota(mensagem: String): String {
    val destino = ultimoDestino
    return if (destino == null) {
        "Não tenho um destino anterior guardado."
    } else {
        tracarRota(destino, mensagem)
    }
}

/**
 * ultimoDestino is updated only after the launch helper succeeds, so a failed attempt keeps the
 * previous destination.
 */
fun tracarRota(destinoTexto: String, appPreferido: String?): String {
val destinoLimpo = destinoTexto.trim()
if (destinoLimpo.isBlank()) {
return "Preciso saber o destino para traçar a rota."
}

// Verificar quais apps de navegação estão instalados
val wazeInstalado = isPacoteInstalado("com.waze")
val mapsInstalado = isPacoteInstalado("com.google.android.apps.maps")

if (!wazeInstalado && !mapsInstalado) {
return "Nenhum aplicativo de navegação (Waze ou Google Maps) está instalado no dispositivo."
}

// Determinar qual app usar baseado na preferência
val preferencia = appPreferido?.lowercase()?.trim()
val pediuWaze = preferencia?.contains("waze") == true
val pediuMaps = preferencia?.contains("maps") == true || preferencia?.contains("mapas") == true
// Preferences are matched by substring, and Waze is checked first when both words appear. A Waze
// request uses Waze if it is installed, a Maps request uses Maps unless it is missing, and with no
// preference Waze is used whenever it is installed. Past the check above at least one app exists,
// so every branch lands on an installed app; asking for Maps on a Waze-only device selects Waze.
val usarWaze = when {
pediuWaze -> wazeInstalado
pediuMaps -> !mapsInstalado
else -> wazeInstalado
}

// Fallback para se o preferido não estiver instalado
if (pediuWaze) {
if (!wazeInstalado) {
Log.d("CELESTE", "Waze solicitado mas não instalado. Usando Google Maps como fallback.")
}
} else if (pediuMaps && !mapsInstalado) {
Log.d("CELESTE", "Google Maps solicitado mas não instalado. Usando Waze como fallback.")
}

val nomeApp = if (usarWaze) "Waze" else "Google Maps"

Log.d("CELESTE", "Traçando rota para '$destinoLimpo' via $nomeApp...")

// Tentar resolver as coordenadas do endereço antes de formar o Intent
val coordenadas = obterCoordenadas(destinoLimpo)

val intent = if (usarWaze) {
val uriApp = if (coordenadas != null) {
Uri.parse("waze://?ll=${coordenadas.latitude},${coordenadas.longitude}&navigate=yes")
} else {
Uri.parse("waze://?q=${Uri.encode(destinoLimpo)}&navigate=yes")
}
val uriFallback = if (coordenadas != null) {
Uri.parse("https://waze.com/ul?ll=${coordenadas.latitude},${coordenadas.longitude}&navigate=yes")
} else {
Uri.parse("https://waze.com/ul?q=${Uri.encode(destinoLimpo)}&navigate=yes")
}

// Tenta o esquema waze:// no Waze; se não resolver, o link https no Waze; por fim, waze:// sem pacote
val intentApp = Intent(Intent.ACTION_VIEW, uriApp).apply {
setPackage("com.waze")
addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP)
}
if (intentApp.resolveActivity(context.packageManager) == null) {
val intentFallback = Intent(Intent.ACTION_VIEW, uriFallback).apply {
setPackage("com.waze")
addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP)
}
if (intentFallback.resolveActivity(context.packageManager) == null) {
Intent(Intent.ACTION_VIEW, uriApp).apply {
addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP)
}
} else {
intentFallback
}
} else {
intentApp
}
} else {
// Google Maps: usar o protocolo google.navigation iniciado direito para acionar a rota imediatamente
val uri = if (coordenadas != null) {
// mode=d requests driving directions. Kotlin's Double formatting ignores the locale, so
// coordinates always use a dot as the decimal separator.
Uri.parse("google.navigation:q=${coordenadas.latitude},${coordenadas.longitude}&mode=d")
} else {
Uri.parse("google.navigation:q=${Uri.encode(destinoLimpo)}&mode=d")
}
Intent(Intent.ACTION_VIEW, uri).apply {
setPackage("com.google.android.apps.maps")
addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP)
}
}

// Tentar iniciar a navegação como um Intent próprio e seguro
val inicioSucesso = iniciarAtividadeSegura(intent)
if (!inicioSucesso) {
return "Não consegui iniciar a navegação no aplicativo."
}

// Se a rota foi disparada com sucesso, enriquecer a resposta com previsão de tempo e clima
ultimoDestino = destinoLimpo // Salvar o destino bem sucedido
val enderecoEncontrado = coordenadas?.enderecoFormatado ?: destinoLimpo
Log.d("CELESTE", "Rota disparada com sucesso para: $enderecoEncontrado")

// 1. Obter localização atual do usuário
val locAtual = locationProvider?.ultimaLocalizacao

// 2. Calcular Estimativa de Tempo e Distância
val estimativaTempo = if (locAtual != null && coordenadas != null) {
try {
val results = FloatArray(1)
android.location.Location.distanceBetween(
locAtual.latitude, locAtual.longitude,
coordenadas.latitude, coordenadas.longitude,
results
)
// Straight-line metres become road kilometres through a factor of 1.35 with a 1 km floor. Minutes
// then follow at 38 km/h up to 30 km and 70 km/h beyond, with a 3-minute minimum. Example: 10,000
// m gives 13.5 km, and 13.5 / 38 h is about 21.3 minutes, truncated to 21. In the other direction,
// 500 m hits the 1 km floor, which is about 1.6 minutes, raised to 3.
val distanciaMetros = results[0].toDouble()
val fatorCurvas = 1.35 // Ajuste para ruas/curvas urbanas
val distanciaReal = max(1.0, (distanciaMetros / 1000.0) * fatorCurvas) // Em KM
val velocidadeMedia = if (distanciaReal <= 30) 38.0 else 70.0 // Km/h
val horas = distanciaReal / velocidadeMedia
val minutos = max(3, (horas * 60).toInt())

// Calcular hora de chegada
val calendar = Calendar.getInstance()
// Arrival is the device's current local time plus the estimate, formatted as hours and minutes
// such as 14h07.
calendar.add(Calendar.MINUTE, minutos)
val horaChegada = String.format(
Locale.forLanguageTag("pt-BR"),
"%02dh%02d",
calendar.get(Calendar.HOUR_OF_DAY),
calendar.get(Calendar.MINUTE)
)

// Distances under 1.5 km read as "cerca de 1 km"; larger ones are truncated, so 13.5 km is spoken
// as 13 km.
val distTexto = if (distanciaReal < 1.5) "cerca de 1 km" else "cerca de ${distanciaReal.toInt()} km"
Pair(distTexto, horaChegada)
} catch (e: Exception) {
Log.w("CELESTE", "Falha ao estimar tempo de viagem: ${e.message}")
null
}
} else null

// 3. Obter clima no destino
val clima = if (coordenadas != null) {
try {
// Weather is requested only when coordinates exist. An exception, or a null or blank result, just
// leaves the weather sentence out.
WeatherClient.INSTANCE.consultar(coordenadas.latitude, coordenadas.longitude)
} catch (e: Exception) {
Log.w("CELESTE", "Falha ao consultar clima do destino: ${e.message}")
null
}
} else null

val sb = StringBuilder()
sb.append("Traçando rota para $enderecoEncontrado no $nomeApp. ")

if (estimativaTempo != null) {
val (distanciaTxt, horaCheg) = estimativaTempo
sb.append("Distância estimada de $distanciaTxt, com chegada prevista para por volta de $horaCheg. ")
}

if (clima != null && clima.isNotBlank()) {
sb.append("Previsão do tempo no destino: $clima.")
}

// trim drops the space left after the last appended sentence.
return sb.toString().trim()
}

/**
 * Only a blank value or the exact words hospital, emergência, pronto-socorro or upa (any case) are
 * replaced by the configured reference hospital; any other text is used as the destination
 * unchanged.
 */
fun tracarRotaHospital(
    destinoInformado: String = "hospital",
    appPreferido: String? = null
): String {
    val config = SecureConfigStore(context)
    val hospital = config.hospitalReferencia

    // A configured address wins as "name, address", then the name alone. With neither, the literal
    // text "hospital mais próximo" is handed to the geocoder and the navigation app as the
    // destination.
    val destinoFinal = if (destinoInformado.isBlank() ||
        destinoInformado.equals("hospital", ignoreCase = true) ||
        destinoInformado.equals("emergência", ignoreCase = true) ||
        destinoInformado.equals("pronto-socorro", ignoreCase = true) ||
        destinoInformado.equals("upa", ignoreCase = true)
    ) {
        // Usar o endereço do hospital de referência se configurado
        if (hospital.endereco.isNotBlank()) {
            "${hospital.nome}, ${hospital.endereco}"
        } else if (hospital.nome.isNotBlank()) {
            hospital.nome
        } else {
            "hospital mais próximo"
        }
    } else {
        destinoInformado
    }

    // Tracar a rota
    return tracarRota(destinoFinal, appPreferido)
}
}
