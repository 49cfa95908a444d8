@file:JvmName("ThemeColorFactory")

package unnamed

import androidx.compose.material3.ColorScheme
import androidx.compose.material3.lightColorScheme
import androidx.compose.ui.graphics.Color

/**
 * Light scheme from packed colors, in the order of lightColorScheme's roles. [defaults] is the
 * mask of the roles left at their defaults: all but these eighteen.
 */
fun lightColorScheme(
    primary: Long, onPrimary: Long, primaryContainer: Long, onPrimaryContainer: Long,
    secondary: Long, onSecondary: Long, tertiary: Long, onTertiary: Long,
    background: Long, onBackground: Long, surface: Long, onSurface: Long,
    surfaceVariant: Long, onSurfaceVariant: Long, error: Long, onError: Long,
    outline: Long, outlineVariant: Long, defaults: Int,
): ColorScheme = lightColorScheme(
    primary = cor(primary), onPrimary = cor(onPrimary),
    primaryContainer = cor(primaryContainer), onPrimaryContainer = cor(onPrimaryContainer),
    secondary = cor(secondary), onSecondary = cor(onSecondary),
    tertiary = cor(tertiary), onTertiary = cor(onTertiary),
    background = cor(background), onBackground = cor(onBackground),
    surface = cor(surface), onSurface = cor(onSurface),
    surfaceVariant = cor(surfaceVariant), onSurfaceVariant = cor(onSurfaceVariant),
    error = cor(error), onError = cor(onError),
    outline = cor(outline), outlineVariant = cor(outlineVariant),
)

private fun cor(valor: Long) = Color(valor.toULong())
