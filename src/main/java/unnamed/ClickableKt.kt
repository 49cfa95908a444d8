@file:JvmName("ClickableKt")

package unnamed

import androidx.compose.foundation.Indication
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.ui.Modifier

/** Clickable without a role; bits 2 and 3 of defaults leave enabled and the label at their defaults. */
fun clickable(
    modifier: Modifier, interacoes: MutableInteractionSource?, indicacao: Indication?, ativo: Boolean,
    rotulo: String?, aoClicar: () -> Unit, defaults: Int,
) = modifier.clickable(
    interacoes, indicacao,
    enabled = ativo || defaults and 4 != 0,
    onClickLabel = if (defaults and 8 != 0) null else rotulo,
    onClick = aoClicar,
)
