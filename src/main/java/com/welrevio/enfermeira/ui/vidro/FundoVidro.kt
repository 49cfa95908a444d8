package com.welrevio.enfermeira.ui.vidro

import androidx.compose.ui.graphics.drawscope.DrawScope
import androidx.compose.ui.layout.LayoutCoordinates

/**
 * O fundo de uma [AreaVidro][VidroLiquidoKt.AreaVidro]: [desenhar] pinta a área inteira e, deslocado,
 * o trecho sob cada cápsula.
 */
class FundoVidro(val desenhar: DrawScope.() -> Unit) {
    /** Coordenadas da área, guardadas ao posicioná-la; null até lá. */
    internal var coords: LayoutCoordinates? = null
        @JvmName("getCoords\$app") get
        @JvmName("setCoords\$app") set
}
