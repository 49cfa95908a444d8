@file:JvmName("ShadowKt")

package unnamed

import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.shadow
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Shape
import androidx.compose.ui.unit.dp

/** Shadow of [elevacao] dp; clip stays at its default (bit 2 of defaults), on when there is elevation. */
fun shadow(modifier: Modifier, elevacao: Float, forma: Shape, ambiente: Long, foco: Long, defaults: Int) =
    modifier.shadow(
        elevacao.dp, forma,
        clip = elevacao > 0f,
        ambientColor = Color(ambiente.toULong()),
        spotColor = Color(foco.toULong()),
    )
