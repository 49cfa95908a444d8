package com.welrevio.enfermeira

import android.graphics.Bitmap
import android.graphics.Canvas
import androidx.test.core.app.ApplicationProvider
import com.welrevio.enfermeira.stubs.Servidores
import com.welrevio.enfermeira.ui.textos
import java.io.File
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode

/**
 * Inicia o app como o Android faz (README): servidores substitutos no ar, o app apontado
 * para eles, a MainActivity criada e retomada; imprime os textos da tela e salva a imagem
 * em app/target/tela-inicial.png. Fica fora da suíte (só roda com -Dtest=IniciarApp).
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w400dp-h860dp-xhdpi")
class IniciarApp {
    @Test
    fun iniciar() {
        val servidores = Servidores().iniciar().apontar(ApplicationProvider.getApplicationContext())
        val tela = Robolectric.buildActivity(MainActivity::class.java).create().start().resume().visible().get()
        println(tela.textos().joinToString("\n", "--- A tela mostra:\n", "\n---"))
        val raiz = tela.window.decorView
        val imagem = Bitmap.createBitmap(raiz.width, raiz.height, Bitmap.Config.ARGB_8888)
        raiz.draw(Canvas(imagem))
        val arquivo = File("target/tela-inicial.png").absoluteFile
        arquivo.outputStream().use { imagem.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("Imagem da tela: $arquivo")
        servidores.parar()
    }
}
