/*
 * Tests for the scheduled tasks and saved skills of Aprendizado.INSTANCE, both kept as JSON files
 * in filesDir. agendarTarefa and habilidades take a JSONObject whose "acao" field picks the
 * operation, and they answer with a sentence. A null argument returns a listing of what is stored,
 * so each test reads its own writes back through that listing. tarefasVencidas and
 * habilidadesParaPrompt read the same files the earlier calls wrote.
 */
package com.welrevio.enfermeira.data

import android.content.Context
import androidx.test.core.app.ApplicationProvider
import java.io.File
import java.time.DayOfWeek
import java.time.LocalDateTime
import java.time.ZoneId
import java.time.format.DateTimeFormatter
import org.json.JSONArray
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class AprendizadoTest {
    private val contexto: Context = ApplicationProvider.getApplicationContext()
    private val aprendizado = Aprendizado.INSTANCE

    @Test
    fun agendaSemanalCaiNoDiaCertoEAceitaCancelarPeloTexto() {
        val resposta = aprendizado.agendarTarefa(contexto, JSONObject()
            .put("acao", "criar").put("texto", "Tomar água").put("tipo", "semanal")
            .put("dia_semana", "Segunda-feira").put("hora", "09:00"))
        // The reply gives the next run after "Próxima vez: ", and its first 16 characters are the
        // "yyyy-MM-dd HH:mm" timestamp. A weekly task for "Segunda-feira" at 09:00 must land on a
        // Monday at hour 9.
        val proxima = LocalDateTime.parse(resposta.substringAfter("Próxima vez: ").take(16),
            DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm"))
        assertEquals(DayOfWeek.MONDAY, proxima.dayOfWeek)
        assertEquals(9, proxima.hour)
        // A null request lists the stored tasks, and the new one is among them.
        assertTrue(aprendizado.agendarTarefa(contexto, null).contains("Tomar água"))

        // An interval task given only "minutos" of 3 is refused with an error. It is not stored,
        // as the final empty listing shows.
        assertTrue(aprendizado.agendarTarefa(contexto, JSONObject()
            .put("acao", "criar").put("texto", "Andar").put("tipo", "intervalo").put("minutos", 3))
            .startsWith("Erro: não entendi quando"))
        // Cancelling with "agua" still matches "Tomar água" despite the missing accent, and
        // exactly one task is removed.
        assertEquals("Cancelei 1 tarefa(s).", aprendizado.agendarTarefa(contexto,
            JSONObject().put("acao", "cancelar").put("texto", "agua")))
        assertEquals("Nenhuma tarefa agendada.", aprendizado.agendarTarefa(contexto, null))
    }

    @Test
    fun tarefaDiariaVencidaHaMaisDeDuasHorasGanhaNovaHoraNoArquivo() {
        val formato = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm")
        val agora = LocalDateTime.now(ZoneId.of("America/Sao_Paulo"))
        val arquivo = File(contexto.filesDir, "agenda.json")
        // A daily task whose "proxima" lies three hours in the past is written straight into the
        // file.
        arquivo.writeText(JSONArray().put(JSONObject().put("texto", "Regar").put("tipo", "diario")
            .put("hora", "07:00").put("proxima", agora.minusHours(3).format(formato))).toString())
        // Once a task is more than two hours overdue, it is not reported as due. Instead, its
        // "proxima" in the file is moved to a time after now.
        assertEquals(emptyList<String>(), aprendizado.tarefasVencidas(contexto))
        val proxima = JSONArray(arquivo.readText()).getJSONObject(0).getString("proxima")
        assertTrue(proxima, LocalDateTime.parse(proxima, formato).isAfter(agora))
    }

    @Test
    fun agendaIlegivelFicaGuardadaAoCriarTarefa() {
        val arquivo = File(contexto.filesDir, "agenda.json")
        // The truncated JSON must be copied unchanged to "agenda.json.erro" when a task is
        // created, so the unreadable agenda is kept and not simply overwritten.
        arquivo.writeText("""[{"texto":"Regar","tipo":"diario","ho""")
        aprendizado.agendarTarefa(contexto, JSONObject().put("acao", "criar").put("texto", "Andar")
            .put("tipo", "diario").put("hora", "09:00"))
        assertEquals("""[{"texto":"Regar","tipo":"diario","ho""", File(arquivo.path + ".erro").readText())
    }

    @Test
    fun habilidadeLidaSobeNoPrompt() {
        for (nome in listOf("Ligar TV", "Ver fotos")) {
            aprendizado.habilidades(contexto, JSONObject().put("acao", "salvar")
                .put("nome", nome).put("descricao", "como $nome").put("passos", "1. abrir"))
        }
        // Looking up "ver fotos" ignores case and returns the steps at the end. This read also
        // counts as a use: afterwards Ver fotos shows 1 use and Ligar TV shows 0.
        assertTrue(aprendizado.habilidades(contexto, JSONObject().put("acao", "ver").put("nome", "ver fotos"))
            .endsWith("Passos: 1. abrir"))
        // The prompt text puts Ver fotos, the skill just read, ahead of Ligar TV, each followed by
        // its description in parentheses.
        assertTrue(aprendizado.habilidadesParaPrompt(contexto).contains("Ver fotos (como Ver fotos); Ligar TV"))
        // The listing's line order is not asserted, so the lines are sorted before the comparison.
        assertEquals("Ligar TV: como Ligar TV (usada 0 vezes)\nVer fotos: como Ver fotos (usada 1 vezes)",
            aprendizado.habilidades(contexto, null).lines().sorted().joinToString("\n"))
    }
}
