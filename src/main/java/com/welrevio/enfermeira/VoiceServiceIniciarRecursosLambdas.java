package com.welrevio.enfermeira;

import com.welrevio.enfermeira.data.EstadoSessao;

import kotlin.Unit;

/** Callbacks de AudioCapture.iniciarCaptura chamados pelos thunks; passam adiante para o serviço. */
final class IniciarRecursosCallbacks {
    private IniciarRecursosCallbacks() {}

    /** Som do aparelho (música, vídeo) tocando agora. */
    static boolean somAtivo(VoiceService service) {
        return service.isSomDoAparelhoAtivo();
    }

    /** Assistente dormindo: a captura só escuta a palavra de ativação. */
    static boolean dormindo(VoiceService service) {
        return service.getEstadoSessao() == EstadoSessao.DORMINDO;
    }

    static Unit aoUsuarioFalar(VoiceService service) {
        IniciarRecursosDaConversaKt.aoUsuarioFalar(service);
        return Unit.INSTANCE;
    }

    static Unit aoUsuarioPararDeFalar(VoiceService service) {
        IniciarRecursosDaConversaKt.aoUsuarioPararDeFalar(service);
        return Unit.INSTANCE;
    }

    static Unit aoTurnoCompleto(VoiceService service, short[] turno) {
        IniciarRecursosDaConversaKt.aoFecharBolhaHeuristica(service, turno);
        // Todo fim de fala, não só o cancelado, é a pessoa parando de falar: dormindo, pode ser o retorno.
        IniciarRecursosDaConversaKt.aoUsuarioPararDeFalar(service);
        return Unit.INSTANCE;
    }

    static Unit aoOuvirWakeWord(VoiceService service) {
        IniciarRecursosDaConversaKt.aoOuvirWakeWord(service);
        return Unit.INSTANCE;
    }
}
