package com.welrevio.enfermeira;

import com.welrevio.enfermeira.data.Aprendizado;

import org.json.JSONObject;

import kotlin.Unit;

/**
 * Corpos das callbacks de `conectarSessao` chamados pelos thunks: cada um passa adiante para o
 * serviço ou para [ConectarSessaoAcoes].
 */
final class VoiceService$conectarSessao$3 {
    private VoiceService$conectarSessao$3() {}

    /** Declarações das habilidades aprendidas. */
    static String c(VoiceService service) {
        return Aprendizado.INSTANCE.declaracoes(service.getApplicationContext());
    }

    /** Transcrição de um turno da sessão ao vivo. */
    static Unit d(VoiceService service, String fala, String resposta) {
        service.processarTranscricaoAoVivo(fala, resposta);
        return Unit.INSTANCE;
    }
}

/** Callbacks de GeminiLiveClient.conectar, na ordem de ConectarSessaoAcoes.conectar. */
final class VoiceService$conectarSessao$3$5 {
    private VoiceService$conectarSessao$3$5() {}

    static Unit s(VoiceService service) {
        ConectarSessaoAcoes.INSTANCE.aoSessaoConectada(service);
        return Unit.INSTANCE;
    }

    static Unit g(VoiceService service, byte[] bytes) {
        ConectarSessaoAcoes.INSTANCE.aoReceberAudio(service, bytes);
        return Unit.INSTANCE;
    }

    static Unit n(String mensagem) {
        ConectarSessaoAcoes.INSTANCE.ignorarMensagem(mensagem);
        return Unit.INSTANCE;
    }

    static Unit e(VoiceService service) {
        ConectarSessaoAcoes.INSTANCE.aoFinalizarTurno(service);
        return Unit.INSTANCE;
    }

    static Unit m(VoiceService service) {
        ConectarSessaoAcoes.INSTANCE.aoLimparAudio(service);
        return Unit.INSTANCE;
    }

    static String r() {
        return ConectarSessaoAcoes.INSTANCE.lerContextoTela();
    }

    static String o() {
        return ConectarSessaoAcoes.INSTANCE.capturarQuadroTela();
    }

    static String i(VoiceService service, String recurso, boolean ligar) {
        return ConectarSessaoAcoes.INSTANCE.alternarRecursoPorVoz(service, recurso, ligar);
    }

    static String u() {
        return ConectarSessaoAcoes.INSTANCE.resumoRecursosAgente();
    }

    static String k(VoiceService service) {
        return ConectarSessaoAcoes.INSTANCE.resumirLocalizacao(service);
    }

    static String j(VoiceService service, String nome, JSONObject args) {
        return ConectarSessaoAcoes.INSTANCE.executarAcaoDaSessao(service, nome, args);
    }

    static Unit f(VoiceService service, int tokens) {
        ConectarSessaoAcoes.INSTANCE.aoFinalizarTurnoVoz(service, tokens);
        return Unit.INSTANCE;
    }

    static Unit l(VoiceService service, String erro) {
        ConectarSessaoAcoes.INSTANCE.aoFalharConexao(service, erro);
        return Unit.INSTANCE;
    }

    static Unit q(VoiceService service) {
        ConectarSessaoAcoes.INSTANCE.aoServidorEncerrar(service);
        return Unit.INSTANCE;
    }

    static Unit c(VoiceService service) {
        ConectarSessaoAcoes.INSTANCE.aoReconectarSessao(service);
        return Unit.INSTANCE;
    }

    /** Ação depois da fala: adormece quando a música começou. */
    static Unit d(VoiceService service) {
        ConectarSessaoAcoes.INSTANCE.adormecerAposMusica(service);
        return Unit.INSTANCE;
    }
}
