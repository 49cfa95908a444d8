package com.welrevio.enfermeira;

import unnamed.UnaryFunction;

/**
 * Single-purpose callback. A non-String argument throws ClassCastException.
 */
public final class StringUnaryThunk implements UnaryFunction {
    @Override
    public final Object invoke(Object valor) {
        return VoiceService$conectarSessao$3$5.n((String) valor);
    }
}
