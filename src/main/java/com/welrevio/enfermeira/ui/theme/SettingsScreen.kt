package com.welrevio.enfermeira.ui.theme

import androidx.compose.ui.graphics.Color

/** Tinta dos textos da tela de configurações (lida também por ComposableSingletons$SettingsScreenKt). */
@get:JvmName("getTinta")
internal val Tinta = Color(ColorKt.getCelesteTinta().toULong())

/** Tinta dos ícones e textos secundários da tela de configurações. */
@get:JvmName("getTintaSuave")
internal val TintaSuave = Color(ColorKt.getCelesteTintaSuave().toULong())
