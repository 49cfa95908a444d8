@file:JvmName("Updater")

package unnamed

import androidx.compose.runtime.Composer
import androidx.compose.runtime.Updater

/** Sets a property of the layout node being composed when [valor] differs from the last one. */
fun <N, T> set(composer: Composer, bloco: N.(T) -> Unit, valor: T) = Updater<N>(composer).set(valor, bloco)
