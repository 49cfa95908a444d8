package com.welrevio.enfermeira;

import kotlin.jvm.functions.Function1;

/**
 * One-argument callback whose selector decides the argument type: Integer, String, byte[], or
 * short[] for 3 and above. A null for selector 0 throws when unboxed.
 */
public final class VoiceServiceUnaryThunk implements Function1<Object, Object> {
    public final VoiceService service;
    public final int selector;

    public VoiceServiceUnaryThunk(VoiceService service, int selector) {
        this.selector = selector;
        this.service = service;
    }

    @Override
    public final Object invoke(Object valor) {
        switch (this.selector) {
            case 0: {
                int numero = (Integer) valor;
                return VoiceService$conectarSessao$3$5.f(service, numero);
            }
            case 1:
                return VoiceService$conectarSessao$3$5.l(service, (String) valor);
            case 2:
                return VoiceService$conectarSessao$3$5.g(service, (byte[]) valor);
            default:
                return VoiceService$iniciarRecursosDaConversa$5.f(service, (short[]) valor);
        }
    }
}
