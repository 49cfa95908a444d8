package unnamed

import androidx.compose.ui.geometry.Size

object PackedSize {
    /** A [Size] object from its packed value (width bits high, height bits low). */
    @JvmStatic
    @JvmName("box")
    fun box(valor: Long): Size? = Size(valor)
}
