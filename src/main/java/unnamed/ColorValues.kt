package unnamed

import androidx.compose.ui.graphics.Color

/** Colors as packed values. */
object ColorValues {
    /** A [Color] object from its packed value. */
    @JvmStatic
    @JvmName("box")
    fun box(cor: Long): Color? = Color(cor.toULong())

    /** The packed value of a [Color] object. */
    @JvmStatic
    @JvmName("unbox")
    fun unbox(cor: Color?): Long = cor!!.value.toLong()

    /** The same color with another alpha. */
    @JvmStatic
    fun copy(cor: Long, alfa: Float): Long = Color(cor.toULong()).copy(alpha = alfa).value.toLong()

    @JvmStatic
    fun getAlpha(cor: Long): Float = Color(cor.toULong()).alpha
}
