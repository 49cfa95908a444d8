package com.welrevio.enfermeira;

import org.json.JSONObject;

import kotlin.jvm.functions.Function2;

/**
 * Two-argument callback. The first argument is always cast to String, and the selector decides the
 * type of the second.
 */
public final class VoiceServiceBiThunk implements Function2<Object, Object, Object> {
    public final VoiceService service;
    public final int selector;

    public VoiceServiceBiThunk(VoiceService service, int selector) {
        this.selector = selector;
        this.service = service;
    }

    @Override
    public final Object invoke(Object primeiro, Object segundo) {
        String texto = (String) primeiro;

        // A wrong argument type throws ClassCastException. Selector 1 also throws on a null
        // Boolean when unboxing. Selectors 2 and above use the default branch.
        switch (this.selector) {
            case 0:
                return ClienteSessaoCallbacks.processarTranscricaoAoVivo(service, texto, (String) segundo);
            case 1:
                return ConectarSessaoCallbacks.alternarRecursoPorVoz(service, texto, (Boolean) segundo);
            default:
                return ConectarSessaoCallbacks.executarAcaoDaSessao(service, texto, (JSONObject) segundo);
        }
    }
}
