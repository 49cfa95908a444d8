@file:JvmName("RoundedCornersKt")

package unnamed

import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.ui.unit.dp

/** Rounded corners of [raio] dp. */
fun RoundedCornerShape(raio: Float) = RoundedCornerShape(raio.dp)
