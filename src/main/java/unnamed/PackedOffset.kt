package unnamed

import androidx.compose.ui.geometry.Offset

object PackedOffset {
    /** An [Offset] object from its packed value (x bits high, y bits low). */
    @JvmStatic
    @JvmName("box")
    fun box(valor: Long): Offset? = Offset(valor)
}
