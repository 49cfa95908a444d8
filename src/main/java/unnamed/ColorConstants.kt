@file:JvmName("ColorConstants")

package unnamed

import androidx.compose.ui.graphics.Color

/** Packed values of the fixed colors. */
@JvmField val WHITE: Long = Color.White.value.toLong()

@JvmField val TRANSPARENT: Long = Color.Transparent.value.toLong()

/** Fill of the material icon paths. */
@JvmField val DEFAULT_FILL: Long = Color.Black.value.toLong()
