@file:JvmName("CanvasUtils")

package unnamed

import androidx.compose.ui.graphics.Canvas

/** Clips the canvas to the rectangle from (0, 0) to (largura, altura). */
fun clipRect(canvas: Canvas, largura: Float, altura: Float) = canvas.clipRect(0f, 0f, largura, altura)
