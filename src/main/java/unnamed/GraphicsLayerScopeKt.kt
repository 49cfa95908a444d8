@file:JvmName("GraphicsLayerScopeKt")

package unnamed

import androidx.compose.ui.graphics.GraphicsLayerScope

/** Packed size of the layer. */
fun getSize(camada: GraphicsLayerScope): Long = camada.size.packedValue
