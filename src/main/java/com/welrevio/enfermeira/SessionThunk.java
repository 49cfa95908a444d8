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
                return VoiceService$conectarSessao$3$5.r();
            case 1:
                return VoiceService$conectarSessao$3$5.o();
            default:
                return VoiceService$conectarSessao$3$5.u();
        }
    }
}
