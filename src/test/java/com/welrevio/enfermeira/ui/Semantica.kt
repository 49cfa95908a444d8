package com.welrevio.enfermeira.ui

import android.app.Activity
import android.view.View
import android.view.ViewGroup
import androidx.compose.ui.node.RootForTest
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import androidx.compose.ui.text.AnnotatedString
import android.os.Looper
import java.time.Duration
import org.robolectric.Shadows.shadowOf

/** Deixa passar uns quadros: recomposição, medida e desenho. */
private fun quadros() = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))

/** Lê e aciona a tela Compose pela árvore de semântica (sem compose-ui-test). */
fun Activity.semantica(): SemanticsNode {
    quadros()
    fun raiz(v: View): RootForTest? =
        v as? RootForTest ?: (v as? ViewGroup)?.let { g -> (0 until g.childCount).firstNotNullOfOrNull { raiz(g.getChildAt(it)) } }
    return raiz(window.decorView)!!.semanticsOwner.unmergedRootSemanticsNode
}

private fun SemanticsNode.todos(): Sequence<SemanticsNode> = sequenceOf(this) + children.asSequence().flatMap { it.todos() }

/** Os textos visíveis da tela, na ordem da árvore. */
fun Activity.textos(): List<String> = semantica().todos().flatMap { n ->
    n.config.getOrNull(SemanticsProperties.Text).orEmpty().map { it.text } +
        listOfNotNull(n.config.getOrNull(SemanticsProperties.EditableText)?.text?.takeIf { it.isNotEmpty() })
}.toList()

/** O nó mais próximo, subindo a partir do texto [texto], que tem a ação pedida. */
private fun Activity.alvo(texto: String, tem: (SemanticsNode) -> Boolean): SemanticsNode {
    var n: SemanticsNode? = semantica().todos()
        .firstOrNull { it.config.getOrNull(SemanticsProperties.Text)?.any { t -> t.text == texto } == true }
        ?: error("\"$texto\" não está na tela: ${textos()}")
    while (n != null && !tem(n)) n = n.parent
    return checkNotNull(n) { "nada acionável em \"$texto\"" }
}

fun Activity.clicar(texto: String) {
    alvo(texto) { SemanticsActions.OnClick in it.config }.config[SemanticsActions.OnClick].action!!()
    quadros()
}

fun Activity.digitar(rotulo: String, valor: String) {
    alvo(rotulo) { SemanticsActions.SetText in it.config }.config[SemanticsActions.SetText].action!!(AnnotatedString(valor))
    quadros()
}
