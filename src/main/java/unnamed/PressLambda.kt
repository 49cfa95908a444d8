package unnamed

import androidx.compose.foundation.interaction.InteractionSource
import androidx.compose.foundation.interaction.PressInteraction
import androidx.compose.runtime.MutableState
import kotlinx.coroutines.CoroutineScope
import kotlin.coroutines.Continuation

/**
 * Watches a capsule's interactions (1): [apertado] is true while a press is down and not yet
 * released or cancelled. The continuation slot of the compiled lambda is unused.
 */
class PressLambda(
    private val interacoes: InteractionSource,
    private val apertado: MutableState<Boolean>,
    @Suppress("UNUSED_PARAMETER") continuacao: Continuation<*>?,
    val classId: Int,
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(escopo: CoroutineScope) {
        val pressionados = mutableListOf<PressInteraction.Press>()
        interacoes.interactions.collect { interacao ->
            when (interacao) {
                is PressInteraction.Press -> pressionados.add(interacao)
                is PressInteraction.Release -> pressionados.remove(interacao.press)
                is PressInteraction.Cancel -> pressionados.remove(interacao.press)
            }
            apertado.value = pressionados.isNotEmpty()
        }
    }
}
