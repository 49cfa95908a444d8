/*
 * Holds the tuning constants shared by audio capture, plus one helper that tells whether a chunk
 * of the buffer is made only of zero bytes.
 */
package com.welrevio.enfermeira.data;

public final class AudioCaptureKt {
    private static final int CANAL = 16;
    static final long COOLDOWN_POS_TURNO_MS = 600;
    private static final int FORMATO = 2;
    static final int INTERRUPCAO_MS = 400;
    static final double LIMIAR_VOZ_BASE = 550.0;
    static final int MAX_PEDACOS_TURNO = 80;
    static final int PEDACOS_CAUDA = 2;
    private static final int PEDACOS_INTERRUPCAO = 3;
    static final int PEDACOS_MUDO_REINICIAR = 30;
    static final int PREROLL_INTERRUPCAO_PEDACOS = 6;
    static final float PROBABILIDADE_VOZ = 0.5f;
    static final int TAMANHO_PEDACO = 3200;
    static final int TAXA_AMOSTRAGEM = 16000;

    /** Verdadeiro se os primeiros {@code tamanho} bytes do pedaço forem todos zero. */
    static final boolean pedacoTodoZero(byte[] pedaco, int tamanho) {
        // Only the first tamanho bytes are checked. A tamanho of 0 returns true, and a tamanho
        // larger than the array throws ArrayIndexOutOfBoundsException.
        for (int i = 0; i < tamanho; i++) {
            if (pedaco[i] != 0) {
                return false;
            }
        }
        return true;
    }
}
