@file:JvmName("IconComposables")

package unnamed

import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.material3.Icon as IconMaterial

/** material3 Icon with the tint as a packed color. */
@Composable
fun Icon(imageVector: ImageVector, contentDescription: String?, modifier: Modifier = Modifier, tint: Long) =
    IconMaterial(imageVector, contentDescription, modifier, Color(tint.toULong()))
