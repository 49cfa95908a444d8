@file:JvmName("TypographySet")

package unnamed

import androidx.compose.material3.Typography
import androidx.compose.ui.text.TextStyle

/** Material typography with [bodyLarge] (bit 9 of [defaults] clear) and the other styles at their defaults. */
fun typography(bodyLarge: TextStyle, defaults: Int) =
    if (defaults and 0x200 != 0) Typography() else Typography(bodyLarge = bodyLarge)
