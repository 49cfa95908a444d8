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
            case 0:
                return ConectarSessaoCallbacks.aoFinalizarTurnoVoz(service, (Integer) valor);
            case 1:
                return ConectarSessaoCallbacks.aoFalharConexao(service, (String) valor);
            case 2:
                return ConectarSessaoCallbacks.aoReceberAudio(service, (byte[]) valor);
            default:
                return IniciarRecursosCallbacks.aoTurnoCompleto(service, (short[]) valor);
        }
    }
}
