package com.welrevio.enfermeira

import com.sun.jna.Library
import com.sun.jna.Native
import org.junit.runner.Description
import org.junit.runner.notification.RunListener

/**
 * Ouvinte que o surefire põe na JVM dos testes (app/pom.xml). Cada sandbox do Robolectric carrega de novo
 * as bibliotecas nativas (ONNX Runtime, o runtime nativo do Robolectric); ao sair, a JVM roda os destrutores
 * de todas e às vezes cai no meio deles (SIGSEGV na libc), já com os resultados entregues ao Maven.
 * A saída vai então direto pelo _exit, sem os destrutores.
 */
class SaidaDaJvm : RunListener() {
    private interface C : Library { fun _exit(codigo: Int) }

    override fun testRunStarted(description: Description?) {
        Runtime.getRuntime().addShutdownHook(Thread { Native.load("c", C::class.java)._exit(0) })
    }
}
