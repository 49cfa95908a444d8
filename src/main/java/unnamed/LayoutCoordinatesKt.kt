@file:JvmName("LayoutCoordinatesKt")

package unnamed

import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.layout.LayoutCoordinates
import androidx.compose.ui.unit.IntSize
import androidx.compose.ui.unit.toSize

/** Packed [IntSize] of the coordinates. */
fun getSize(coords: LayoutCoordinates): Long = coords.size.packedValue

/** Packed position, in [coords], of the point [posicao] of [origem]. */
fun localPositionOf(coords: LayoutCoordinates, origem: LayoutCoordinates, posicao: Long): Long =
    coords.localPositionOf(origem, Offset(posicao)).packedValue

/** Packed [IntSize] to packed Size. */
fun toSize(tamanho: Long): Long = IntSize((tamanho shr 32).toInt(), tamanho.toInt()).toSize().packedValue
