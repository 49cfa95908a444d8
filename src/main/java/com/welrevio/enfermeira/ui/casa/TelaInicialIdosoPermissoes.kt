package com.welrevio.enfermeira.ui.casa

import android.content.Context
import com.welrevio.enfermeira.data.PermissoesAutomaticas

/** Libera as permissões via root e registra o estado delas. */
class TelaInicialIdosoPermissoes(private val context: Context) {
    fun liberarPermissoes() {
        PermissoesAutomaticas.liberarComRoot(context)
        // Runs after the root grant so the recorded state reflects its outcome.
        PermissoesAutomaticas.registrarEstado(context)
    }
}
