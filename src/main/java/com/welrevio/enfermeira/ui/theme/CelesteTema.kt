package com.welrevio.enfermeira.ui.theme

import androidx.compose.runtime.Composable
import androidx.compose.runtime.Composer
import androidx.compose.runtime.currentComposer
import com.welrevio.enfermeira.ui.casa.semChecar

/** O tema da Celeste para as telas em Kotlin: repassa o conteúdo ao [ThemeKt.CelesteTheme]. */
@Composable
fun CelesteTheme(content: @Composable () -> Unit) {
    ThemeKt.CelesteTheme(semChecar<Function2<Composer, Int, Unit>>(content), currentComposer, 0)
}
