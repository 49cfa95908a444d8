/*
 * Checks that a home-screen lambda from ComposableSingletons, rendered inside VidroLiquido under
 * CelesteTheme and AreaVidro, keeps its text under the "capsula" test tag. The test calls the
 * Java-facing theme and glass functions directly, passing Composer and flag ints by hand. It idles
 * the main looper and draws the decor view once, so composition, layout and drawing all run. Then
 * it finds the Compose root among the views and climbs the unmerged semantics from the text node
 * to the first test tag.
 */
package com.welrevio.enfermeira.ui

import android.graphics.Bitmap
import android.graphics.Canvas
import android.view.View
import android.view.ViewGroup
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.compose.foundation.layout.BoxScope
import androidx.compose.runtime.Composer
import androidx.compose.runtime.currentComposer
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.node.RootForTest
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getAllSemanticsNodes
import androidx.compose.ui.semantics.getOrNull
import com.welrevio.enfermeira.ui.casa.`ComposableSingletons$TelaInicialIdosoKt`
import com.welrevio.enfermeira.ui.theme.ThemeKt
import com.welrevio.enfermeira.ui.vidro.FundoVidro
import com.welrevio.enfermeira.ui.vidro.VidroLiquidoKt
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowLooper

@RunWith(RobolectricTestRunner::class)
class TemaVidroTest {
    @Test
    fun temaComVidroMostraOTextoDoSingletonNaCapsula() {
        val atividade = Robolectric.buildActivity(ComponentActivity::class.java).setup().get()
        // The singleton lambda is cast so it can be called with the innermost Composer; it is
        // expected to show "Nome do parente".
        @Suppress("UNCHECKED_CAST")
        val nomeParente = `ComposableSingletons$TelaInicialIdosoKt`.INSTANCE.`getLambda$_518169834$app`()
            as (Composer, Int) -> Unit
        atividade.setContent {
            // As funções Java recebem o Composer e as máscaras como o compilador do Compose as passa.
            ThemeKt.CelesteTheme({ c: Composer, _: Int ->
                VidroLiquidoKt.AreaVidro(FundoVidro { drawRect(Color.Gray) }, Modifier, { _: BoxScope, c2: Composer, _: Int ->
                    VidroLiquidoKt.VidroLiquido_Ik4Y2ug(Modifier, null, null, 0L, 0f, null, "capsula",
                        { _: BoxScope, c3: Composer, _: Int -> nomeParente(c3, 0) }, c2, 0, 0x3e)
                }, c, 0, 0)
            }, currentComposer, 0)
        }
        ShadowLooper.idleMainLooper()
        val tela = atividade.window.decorView
        // A bitmap the size of the decor view gets the full draw pass, so an exception while
        // drawing the glass fails the test.
        tela.draw(Canvas(Bitmap.createBitmap(tela.width, tela.height, Bitmap.Config.ARGB_8888)))

        // Unmerged nodes keep the text and the tag on separate nodes; the !! fails the test when
        // no Compose root is found.
        val nos = raiz(tela)!!.semanticsOwner.getAllSemanticsNodes(mergingEnabled = false)
        val texto = nos.single { it.config.getOrNull(SemanticsProperties.Text)?.map { t -> t.text } == listOf("Nome do parente") }
        // The tag may sit on any ancestor, so the walk goes from the text node up to the root.
        val tag = generateSequence(texto) { it.parent }.firstNotNullOfOrNull { it.config.getOrNull(SemanticsProperties.TestTag) }
        assertEquals("capsula", tag)
    }

    /**
     * Depth-first: the view itself if it is a root, else the first match among its children in
     * order, else null.
     */
    private fun raiz(v: View): RootForTest? = v as? RootForTest
        ?: (v as? ViewGroup)?.let { g -> (0 until g.childCount).firstNotNullOfOrNull { raiz(g.getChildAt(it)) } }
}
