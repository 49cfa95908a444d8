package com.welrevio.enfermeira;

import kotlin.jvm.functions.Function1;

/**
 * Single-purpose callback. A non-String argument throws ClassCastException.
 */
public final class StringUnaryThunk implements Function1<Object, Object> {
    @Override
    public final Object invoke(Object valor) {
        return ConectarSessaoCallbacks.ignorarMensagem((String) valor);
    }
}
