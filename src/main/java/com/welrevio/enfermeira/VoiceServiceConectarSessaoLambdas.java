package com.welrevio.enfermeira;

import com.welrevio.enfermeira.data.Aprendizado;

import org.json.JSONObject;

import kotlin.Unit;

/**
 * Corpos das callbacks de `conectarSessao` chamados pelos thunks: cada um passa adiante para o
 * serviço ou para [ConectarSessaoAcoes].
 */
final class ClienteSessaoCallbacks {
    private ClienteSessaoCallbacks() {}

    /** Declarações das habilidades aprendidas. */
    static String declaracoes(VoiceService service) {
        return Aprendizado.INSTANCE.declaracoes(service.getApplicationContext());
    }

    /** Transcrição de um turno da sessão ao vivo. */
    static Unit processarTranscricaoAoVivo(VoiceService service, String fala, String resposta) {
        service.processarTranscricaoAoVivo(fala, resposta);
        return Unit.INSTANCE;
    }
}

/** Callbacks de GeminiLiveClient.conectar, na ordem de ConectarSessaoAcoes.conectar. */
final class ConectarSessaoCallbacks {
    private ConectarSessaoCallbacks() {}

    static Unit aoSessaoConectada(VoiceService service) {
        ConectarSessaoAcoes.INSTANCE.aoSessaoConectada(service);
        return Unit.INSTANCE;
    }

    static Unit aoReceberAudio(VoiceService service, byte[] bytes) {
        ConectarSessaoAcoes.INSTANCE.aoReceberAudio(service, bytes);
        return Unit.INSTANCE;
    }

    static Unit ignorarMensagem(String mensagem) {
        ConectarSessaoAcoes.INSTANCE.ignorarMensagem(mensagem);
        return Unit.INSTANCE;
    }

    static Unit aoFinalizarTurno(VoiceService service) {
        ConectarSessaoAcoes.INSTANCE.aoFinalizarTurno(service);
        return Unit.INSTANCE;
    }

    static Unit aoLimparAudio(VoiceService service) {
        ConectarSessaoAcoes.INSTANCE.aoLimparAudio(service);
        return Unit.INSTANCE;
    }

    static String lerContextoTela() {
        return ConectarSessaoAcoes.INSTANCE.lerContextoTela();
    }

    static String capturarQuadroTela() {
        return ConectarSessaoAcoes.INSTANCE.capturarQuadroTela();
    }

    static String alternarRecursoPorVoz(VoiceService service, String recurso, boolean ligar) {
        return ConectarSessaoAcoes.INSTANCE.alternarRecursoPorVoz(service, recurso, ligar);
    }

    static String resumoRecursosAgente() {
        return ConectarSessaoAcoes.INSTANCE.resumoRecursosAgente();
    }

    static String resumirLocalizacao(VoiceService service) {
        return ConectarSessaoAcoes.INSTANCE.resumirLocalizacao(service);
    }

    static String executarAcaoDaSessao(VoiceService service, String nome, JSONObject args) {
        return ConectarSessaoAcoes.INSTANCE.executarAcaoDaSessao(service, nome, args);
    }

    static Unit aoFinalizarTurnoVoz(VoiceService service, int tokens) {
        ConectarSessaoAcoes.INSTANCE.aoFinalizarTurnoVoz(service, tokens);
        return Unit.INSTANCE;
    }

    static Unit aoFalharConexao(VoiceService service, String erro) {
        ConectarSessaoAcoes.INSTANCE.aoFalharConexao(service, erro);
        return Unit.INSTANCE;
    }

    static Unit aoServidorEncerrar(VoiceService service) {
        ConectarSessaoAcoes.INSTANCE.aoServidorEncerrar(service);
        return Unit.INSTANCE;
    }

    static Unit aoReconectarSessao(VoiceService service) {
        ConectarSessaoAcoes.INSTANCE.aoReconectarSessao(service);
        return Unit.INSTANCE;
    }

    /** Ação depois da fala: adormece quando a música começou. */
    static Unit adormecerAposMusica(VoiceService service) {
        ConectarSessaoAcoes.INSTANCE.adormecerAposMusica(service);
        return Unit.INSTANCE;
    }
}
