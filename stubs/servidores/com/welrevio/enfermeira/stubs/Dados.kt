// Stand-in (testes): leitura dos pequenos arquivos de dados em stubs/servidores/dados e as contas
// comuns aos servidores substitutos (respostas JSON, texto sem acento, distância entre coordenadas).
package com.welrevio.enfermeira.stubs

import java.io.File
import java.text.Normalizer
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.RecordedRequest
import org.json.JSONArray
import org.json.JSONObject

internal object Dados {
    /** A pasta `stubs/servidores/dados`, procurada a partir do diretório de trabalho para cima. */
    private val pasta: File by lazy {
        generateSequence(File(System.getProperty("user.dir")).absoluteFile) { it.parentFile }
            .map { File(it, "stubs/servidores/dados") }
            .first { it.isDirectory }
    }

    fun lista(nome: String): List<JSONObject> {
        val arr = JSONArray(File(pasta, nome).readText())
        return (0 until arr.length()).map { arr.getJSONObject(it) }
    }

    fun objeto(nome: String) = JSONObject(File(pasta, nome).readText())

    /** Minúsculas e sem acentos, para comparar o que se pede com o que está nos dados. */
    fun normalizar(texto: String): String =
        Normalizer.normalize(texto.lowercase(), Normalizer.Form.NFD).replace(Regex("\\p{M}+"), "")

    /** Palavras de 3 letras ou mais do texto, normalizadas. */
    fun palavras(texto: String): Set<String> =
        normalizar(texto).split(Regex("[^a-z0-9]+")).filter { it.length >= 3 }.toSet()

    /** Quantas palavras do pedido aparecem no texto dado. */
    fun pontos(pedido: Set<String>, texto: String): Int {
        val alvo = palavras(texto)
        return pedido.count { it in alvo }
    }

    /** Distância em metros entre duas coordenadas (haversine). */
    fun distanciaM(lat1: Double, lng1: Double, lat2: Double, lng2: Double): Int {
        val r = 6_371_000.0
        val dLat = Math.toRadians(lat2 - lat1)
        val dLng = Math.toRadians(lng2 - lng1)
        val a = Math.sin(dLat / 2).let { it * it } +
            Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.sin(dLng / 2).let { it * it }
        return (2 * r * Math.asin(Math.sqrt(a))).toInt()
    }
}

internal fun resposta(codigo: Int, corpo: String, tipo: String) =
    MockResponse().setResponseCode(codigo).setHeader("Content-Type", tipo).setBody(corpo)

internal fun json(codigo: Int, corpo: JSONObject) = resposta(codigo, corpo.toString(), "application/json; charset=utf-8")

internal fun erro(codigo: Int, mensagem: String) = json(codigo, JSONObject().put("ok", false).put("erro", mensagem))

/** O corpo JSON do pedido (objeto vazio quando não há corpo ou não é JSON). */
internal fun corpoJson(pedido: RecordedRequest): JSONObject =
    runCatching { JSONObject(pedido.body.clone().readUtf8()) }.getOrElse { JSONObject() }
