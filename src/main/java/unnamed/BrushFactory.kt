@file:JvmName("BrushFactory")

package unnamed

import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.SolidColor

/** Top-to-bottom gradient over the whole height. */
fun verticalGradient(cores: List<Color>) = Brush.verticalGradient(cores)

/** Gradient from [inicio] to [fim] (packed offsets) through the given stops. */
fun linearGradient(paradas: Array<Pair<Float, Color>>, inicio: Long, fim: Long) =
    Brush.linearGradient(*paradas, start = Offset(inicio), end = Offset(fim))

/** Radial gradient around [centro] (packed offset). */
fun radialGradient(cores: List<Color>, posicoes: List<Float>, centro: Long, raio: Float) =
    Brush.radialGradient(*posicoes.zip(cores).toTypedArray(), center = Offset(centro), radius = raio)

fun SolidColor(cor: Long) = SolidColor(Color(cor.toULong()))
