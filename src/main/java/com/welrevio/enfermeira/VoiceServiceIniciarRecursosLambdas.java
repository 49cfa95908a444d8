package com.welrevio.enfermeira;

import com.welrevio.enfermeira.data.EstadoSessao;

import kotlin.Unit;

/** Callbacks de AudioCapture.iniciarCaptura chamados pelos thunks; passam adiante para o serviço. */
final class VoiceService$iniciarRecursosDaConversa$5 {
    private VoiceService$iniciarRecursosDaConversa$5() {}

    /** Som do aparelho (música, vídeo) tocando agora. */
    static boolean g(VoiceService service) {
        return service.isSomDoAparelhoAtivo();
    }

    /** Assistente dormindo: a captura só escuta a palavra de ativação. */
    static boolean i(VoiceService service) {
        return service.getEstadoSessao() == EstadoSessao.DORMINDO;
    }

    static Unit d(VoiceService service) {
        IniciarRecursosDaConversaKt.aoUsuarioFalar(service);
        return Unit.INSTANCE;
    }

    static Unit c(VoiceService service) {
        IniciarRecursosDaConversaKt.aoUsuarioPararDeFalar(service);
        return Unit.INSTANCE;
    }

    static Unit f(VoiceService service, short[] turno) {
        IniciarRecursosDaConversaKt.aoFecharBolhaHeuristica(service, turno);
        // Todo fim de fala, não só o cancelado, é a pessoa parando de falar: dormindo, pode ser o retorno.
        IniciarRecursosDaConversaKt.aoUsuarioPararDeFalar(service);
        return Unit.INSTANCE;
    }

    static Unit e(VoiceService service) {
        IniciarRecursosDaConversaKt.aoOuvirWakeWord(service);
        return Unit.INSTANCE;
    }
}
