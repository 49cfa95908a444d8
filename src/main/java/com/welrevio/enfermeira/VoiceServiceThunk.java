package com.welrevio.enfermeira;

import kotlin.jvm.functions.Function0;

/**
 * Zero-argument callback that calls one VoiceService helper chosen by selector, so one class
 * stands in for many separate callbacks.
 */
public final class VoiceServiceThunk implements Function0<Object> {
    public final VoiceService service;
    public final int selector;

    public VoiceServiceThunk(VoiceService service, int selector) {
        this.selector = selector;
        this.service = service;
    }

    @Override
    public final Object invoke() {
        int selector = this.selector;
        VoiceService service = this.service;
        boolean resultado;

        // Selectors 0 to 11 map to fixed helpers. Any other value, negatives included, falls to
        // the default helper.
        switch (selector) {
            case 0:
                return VoiceService$conectarSessao$3.c(service);
            case 1:
                return VoiceService$conectarSessao$3$5.s(service);
            case 2:
                return VoiceService$conectarSessao$3$5.e(service);
            case 3:
                return VoiceService$conectarSessao$3$5.m(service);
            case 4:
                return VoiceService$conectarSessao$3$5.k(service);
            case 5:
                return VoiceService$conectarSessao$3$5.q(service);
            case 6:
                return VoiceService$conectarSessao$3$5.c(service);
            case 7:
                return VoiceService$conectarSessao$3$5.d(service);
            case 8:
                // Cases 8 and 9 produce a boolean that is boxed on return. The other cases return
                // the helper's result directly.
                resultado = VoiceService$iniciarRecursosDaConversa$5.g(service);
                break;
            case 9:
                resultado = VoiceService$iniciarRecursosDaConversa$5.i(service);
                break;
            case 10:
                return VoiceService$iniciarRecursosDaConversa$5.d(service);
            case 11:
                return VoiceService$iniciarRecursosDaConversa$5.c(service);
            default:
                return VoiceService$iniciarRecursosDaConversa$5.e(service);
        }
        return resultado;
    }
}
