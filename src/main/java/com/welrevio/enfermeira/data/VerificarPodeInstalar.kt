/*
 * Returns the supplied check's result directly, adding no logic of its own.
 */
package com.welrevio.enfermeira.data

suspend fun verificarPodeInstalar(podeInstalarAgora: () -> Boolean): Boolean {
    return podeInstalarAgora()
}
