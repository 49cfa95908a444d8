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
        // Selectors 0 to 11 map to fixed helpers. Any other value, negatives included, falls to
        // the default helper.
        switch (selector) {
            case 0:
                return ClienteSessaoCallbacks.declaracoes(service);
            case 1:
                return ConectarSessaoCallbacks.aoSessaoConectada(service);
            case 2:
                return ConectarSessaoCallbacks.aoFinalizarTurno(service);
            case 3:
                return ConectarSessaoCallbacks.aoLimparAudio(service);
            case 4:
                return ConectarSessaoCallbacks.resumirLocalizacao(service);
            case 5:
                return ConectarSessaoCallbacks.aoServidorEncerrar(service);
            case 6:
                return ConectarSessaoCallbacks.aoReconectarSessao(service);
            case 7:
                return ConectarSessaoCallbacks.adormecerAposMusica(service);
            case 8:
                // Cases 8 and 9 produce a boolean that is boxed on return. The other cases return
                // the helper's result directly.
                return IniciarRecursosCallbacks.somAtivo(service);
            case 9:
                return IniciarRecursosCallbacks.dormindo(service);
            case 10:
                return IniciarRecursosCallbacks.aoUsuarioFalar(service);
            case 11:
                return IniciarRecursosCallbacks.aoUsuarioPararDeFalar(service);
            default:
                return IniciarRecursosCallbacks.aoOuvirWakeWord(service);
        }
    }
}
