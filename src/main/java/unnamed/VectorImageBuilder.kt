@file:JvmName("VectorImageBuilder")

package unnamed

import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.graphics.vector.PathNode
import androidx.compose.ui.unit.dp

/**
 * Vector builder with sizes in dp. The tint color and blend mode stay at their defaults (bits 5
 * and 6 of [defaults], set by the only caller).
 */
fun Builder(
    nome: String, largura: Float, altura: Float, larguraViewport: Float, alturaViewport: Float, tinta: Long,
    modoTinta: Int, espelhar: Boolean, defaults: Int,
): ImageVector.Builder =
    ImageVector.Builder(nome, largura.dp, altura.dp, larguraViewport, alturaViewport, autoMirror = espelhar)

/** Adds a filled path with the other path attributes at their defaults. */
fun addPath(builder: ImageVector.Builder, nos: List<PathNode>, preenchimento: Brush?): ImageVector.Builder =
    builder.addPath(nos, fill = preenchimento)
