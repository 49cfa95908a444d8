/*
 * Robolectric tests for AgendaCuidados, the medicine list kept in the app's files. Each test adds
 * a medicine through the object's static calls, then reads the list back and inspects the alarms
 * left in the shadowed AlarmManager. Within a test the order matters: adding schedules one alarm,
 * postponing adds a second, marking as taken cancels the postponed one, and removing leaves none.
 */
package com.welrevio.enfermeira.data

import android.app.AlarmManager
import android.content.Context
import androidx.test.core.app.ApplicationProvider
import java.io.File
import java.util.Calendar
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class AgendaCuidadosTest {
    private val contexto: Context = ApplicationProvider.getApplicationContext()
    private val alarmes = shadowOf(contexto.getSystemService(AlarmManager::class.java))

    @Test
    fun adicionaListaEDaBaixaNoRemedioComAlarme() {
        // The spaces around the name and the "7h30" form come back as "Losartana" and "07:30", so
        // adding trims the name and normalises the time.
        val novo = AgendaCuidados.adicionar(contexto, " Losartana ", "50 mg", "7h30")
        val lista = AgendaCuidados.listar(contexto)
        assertEquals(listOf(novo), lista)
        assertEquals("Losartana" to "07:30", lista[0].nome to lista[0].horario)

        // The next alarm must fire at 07:30 on the device clock and still lie in the future,
        // whatever time the test runs.
        val disparo = Calendar.getInstance().apply { timeInMillis = alarmes.nextScheduledAlarm!!.triggerAtTime }
        assertEquals(7 to 30, disparo.get(Calendar.HOUR_OF_DAY) to disparo.get(Calendar.MINUTE))
        assertTrue(disparo.timeInMillis > System.currentTimeMillis())

        // Matching by name ignores case: "losartana" finds the entry added as "Losartana" and
        // returns that same entry.
        assertEquals(novo, AgendaCuidados.marcarTomadoPorNome(contexto, "losartana"))
        assertNotNull(AgendaCuidados.listar(contexto)[0].ultimoTomado)

        assertTrue(AgendaCuidados.remover(contexto, novo.id))
        assertEquals(emptyList<AgendaCuidados.Remedio>(), AgendaCuidados.listar(contexto))
        assertNull(alarmes.nextScheduledAlarm)
    }

    @Test
    fun tomarDepoisDeAdiarCancelaOAlarmeAdiado() {
        val novo = AgendaCuidados.adicionar(contexto, "Losartana", "50 mg", "08:00")
        AgendaCuidados.adiar(contexto, novo.id)
        // Postponing keeps the daily alarm and adds a second one; taking the medicine drops back
        // to a single alarm.
        assertEquals(2, alarmes.scheduledAlarms.size)
        assertTrue(AgendaCuidados.marcarTomado(contexto, novo.id))
        assertEquals(1, alarmes.scheduledAlarms.size)
    }

    @Test
    fun arquivoIlegivelFicaGuardadoAoAdicionar() {
        val arquivo = File(contexto.filesDir, "agenda_remedios.json")
        // The list is cut off in the middle of an object, so it cannot be parsed; adding must
        // first copy it unchanged to a ".erro" file beside it.
        val truncado = """[{"id":"rem_1","nome":"Losartana","horario":"08:00"},{"id":"rem_2","no"""
        arquivo.writeText(truncado)
        AgendaCuidados.adicionar(contexto, "Sinvastatina", "", "20:00")
        assertEquals(truncado, File(arquivo.path + ".erro").readText())
    }
}
