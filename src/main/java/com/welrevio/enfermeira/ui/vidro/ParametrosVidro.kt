package com.welrevio.enfermeira.ui.vidro

/**
 * As forças do vidro líquido.
 *
 * Padrões:
 *  - displacement 70,
 *  - blur 0.0625 + saturação 140,
 *  - chromatic 2, com [overLight]=true.
 */
data class ParametrosVidro(
    val displacementScale: Float = 70f,
    val blurAmount: Float = 0.0625f,
    val saturation: Float = 140f,
    val aberrationIntensity: Float = 2f,
    val overLight: Boolean = true,
    val veu: Float = 0.52f,
    val escalaToque: Float = 0.96f,
) {
    /** Desfoque aplicado ao FUNDO sob a lente, em pixels. */
    val desfoquePx: Float
        get() {
            // The base blur is three times stronger over light backgrounds: 12 px instead of 4 px.
            val base = if (overLight) 12f else 4f
            // With the defaults, 12 + 0.0625 × 32 gives 14 px of blur.
            return base + blurAmount * 32f
        }

    /** Deslocamento da lente: metade de [displacementScale] quando [overLight], senão o valor inteiro. */
    val deslocamento: Float get() = if (overLight) displacementScale / 2f else displacementScale
}
