/*
 * Top-level wrappers that let Java call Compose drawing, stroke, size and outline helpers with
 * offsets, sizes and colors passed as packed Long values. The draw and stroke wrappers rebuild
 * those values and use a defaults bit mask to choose, per parameter, between the given argument
 * and the Compose default. The size getters and setter use the same packed form, so a value read
 * here can be handed back unchanged.
 */
@file:JvmName("DrawScopeKt")

package unnamed

import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Outline
import androidx.compose.ui.graphics.PathEffect
import androidx.compose.ui.graphics.Shape
import androidx.compose.ui.graphics.StrokeCap
import androidx.compose.ui.graphics.StrokeJoin
import androidx.compose.ui.graphics.drawOutline
import androidx.compose.ui.graphics.drawscope.DrawContext
import androidx.compose.ui.graphics.drawscope.DrawScope
import androidx.compose.ui.graphics.drawscope.DrawStyle
import androidx.compose.ui.graphics.drawscope.Fill
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.unit.Density
import androidx.compose.ui.unit.LayoutDirection
import androidx.compose.ui.unit.dp

// Drawing calls whose JVM names carry a hyphen. A set bit in defaults leaves that parameter
// (counted from 0, receiver excluded) at the real function's default.

fun drawOutline(escopo: DrawScope, contorno: Outline, pincel: Brush, alfa: Float, estilo: DrawStyle?, defaults: Int) =
    escopo.drawOutline(
        contorno, pincel,
        alpha = if (defaults and 4 != 0) 1f else alfa,
        style = if (defaults and 8 != 0) Fill else estilo!!,
    )

/**
 * The long is read as a packed Compose color. Alpha is not a parameter, so it stays at 1, and only
 * bit 8 is checked: estilo must be non-null whenever that bit is clear, or !! throws.
 */
fun drawOutline(escopo: DrawScope, contorno: Outline, cor: Long, estilo: DrawStyle?, defaults: Int) =
    escopo.drawOutline(contorno, Color(cor.toULong()), style = if (defaults and 8 != 0) Fill else estilo!!)

fun drawRect(
    escopo: DrawScope, pincel: Brush, inicio: Long, tamanho: Long, alfa: Float, estilo: DrawStyle?, defaults: Int,
) {
    val topLeft = if (defaults and 2 != 0) Offset.Zero else Offset(inicio)
    // Bits 2, 4, 8 and 16 default inicio, tamanho, alfa and estilo. The default size runs from
    // topLeft to the scope's far edges: a 100 by 50 scope with topLeft (10, 5) gives 90 by 45.
    escopo.drawRect(
        pincel,
        topLeft,
        if (defaults and 4 != 0) Size(escopo.size.width - topLeft.x, escopo.size.height - topLeft.y) else Size(tamanho),
        if (defaults and 8 != 0) 1f else alfa,
        if (defaults and 16 != 0) Fill else estilo!!,
    )
}

/**
 * cap and join index the listed orders (0 Butt, Round, Square; 0 Miter, Round, Bevel). With the
 * bit clear, an index outside 0 to 2 throws. Example: defaults 12 gives Butt and Miter whatever
 * the indexes are.
 */
fun Stroke(largura: Float, miter: Float, cap: Int, join: Int, defaults: Int) = Stroke(
    width = largura,
    miter = if (defaults and 2 != 0) Stroke.DefaultMiter else miter,
    cap = if (defaults and 4 != 0) StrokeCap.Butt else listOf(StrokeCap.Butt, StrokeCap.Round, StrokeCap.Square)[cap],
    join = if (defaults and 8 != 0) StrokeJoin.Miter else listOf(StrokeJoin.Miter, StrokeJoin.Round, StrokeJoin.Bevel)[join],
    pathEffect = null as PathEffect?,
)

/**
 * packedValue holds the width bits high and the height bits low, the form that setSize reads back.
 */
fun getSize(escopo: DrawScope): Long = escopo.size.packedValue

fun getSize(contexto: DrawContext): Long = contexto.size.packedValue

fun setSize(contexto: DrawContext, tamanho: Long) {
    contexto.size = Size(tamanho)
}

fun toPx(escopo: DrawScope, dp: Float): Float = with(escopo) { dp.dp.toPx() }

fun createOutline(forma: Shape, tamanho: Long, direcao: LayoutDirection, densidade: Density): Outline =
    forma.createOutline(Size(tamanho), direcao, densidade)
