@file:JvmName("TextStyleSpec")

package unnamed

import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.TextUnit
import androidx.compose.ui.unit.TextUnitType

/**
 * TextStyle with the default font family. A set bit in [defaults] leaves that parameter of the
 * TextStyle constructor at its default: 0 color, 1 fontSize, 2 fontWeight, 7 letterSpacing,
 * 17 lineHeight; [alinhamento] stands in the textAlign slot, which bit 15 always leaves at its default.
 */
fun textStyle(
    cor: Long, tamanho: Long, peso: FontWeight?, espacamento: Long, alinhamento: Int, alturaLinha: Long, defaults: Int,
) = TextStyle(
    color = if (defaults and 1 != 0) Color.Unspecified else Color(cor.toULong()),
    fontSize = if (defaults and 2 != 0) TextUnit.Unspecified else unidade(tamanho),
    fontWeight = if (defaults and 4 != 0) null else peso,
    fontFamily = FontFamily.Default,
    letterSpacing = if (defaults and 0x80 != 0) TextUnit.Unspecified else unidade(espacamento),
    lineHeight = if (defaults and 0x20000 != 0) TextUnit.Unspecified else unidade(alturaLinha),
)

/** A [TextUnit] from its packed value: the unit type in the high bits, the float bits low. */
private fun unidade(valor: Long) = TextUnit(Float.fromBits(valor.toInt()), TextUnitType(valor and 0xFF_0000_0000L))
