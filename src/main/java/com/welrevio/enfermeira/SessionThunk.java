package com.welrevio.enfermeira;

import kotlin.jvm.functions.Function0;

/**
 * Like VoiceServiceThunk but without a service. Selectors 0 and 1 pick fixed helpers, and any
 * other value picks the last one.
 */
public final class SessionThunk implements Function0<Object> {
    public final int selector;

    public SessionThunk(int selector) {
        this.selector = selector;
    }

    @Override
    public final Object invoke() {
        switch (this.selector) {
            case 0:
                return ConectarSessaoCallbacks.lerContextoTela();
            case 1:
                return ConectarSessaoCallbacks.capturarQuadroTela();
            default:
                return ConectarSessaoCallbacks.resumoRecursosAgente();
        }
    }
}
