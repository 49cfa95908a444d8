/*
 * Picks the next kind of spoken content and the next news topic. The cycle position and topic
 * index live only in memory. Only the day the weather was spoken is kept, in the
 * "celeste_conteudo" SharedPreferences. Because proximoTipo checks climaJaFaladoHoje after each
 * story, the weather turn comes back every cycle until marcarClimaFalado records today.
 */
package com.welrevio.enfermeira.data;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import kotlin.jvm.internal.Intrinsics;
import kotlin.collections.CollectionsKt;

/**
 * Rotaciona o conteúdo falado:
 *  - começa por HISTÓRIA
 *  - depois da HISTÓRIA: CLIMA (uma vez por dia, marcado em SharedPreferences) ou NOTÍCIA
 *  - depois do CLIMA:    NOTÍCIA (assunto da lista rotativa)
 *  - depois da NOTÍCIA:  HISTÓRIA
 * Estado em memória (indiceAssunto, ultimoTipo).
 */
public final class ConteudoRotativo {
    public static final int $stable = 8;

    private final SharedPreferences prefs;
    private TipoConteudo ultimoTipo;
    private int indiceAssunto;
    private final List<String> assuntos;

    public ConteudoRotativo(Context ctx){
        super();

        this.prefs = ctx.getSharedPreferences("celeste_conteudo", 0);
        this.assuntos = CollectionsKt.listOf(new String[]{"principal notícia do Brasil hoje", "notícia de tecnologia hoje",
      "notícia de esportes hoje", "notícia curiosa ou inusitada de hoje",
      "notícia de economia hoje", "notícia sobre São Paulo hoje",
      "notícia de ciência hoje", "notícia de cultura ou música hoje"});
    }

    private final String hoje() {
        return new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).format(new Date());
    }

    public final boolean climaJaFaladoHoje() {
        // A missing key falls back to a default that never matches the formatted date, so this
        // stays false until the weather has been marked today.
        return Intrinsics.areEqual(prefs.getString("clima_dia", ""), hoje());
    }

    public final void marcarClimaFalado() {
        prefs.edit().putString("clima_dia", hoje()).apply();
        Log.d("CELESTE", "Clima marcado como falado hoje");
    }

    public final String proximoAssuntoNoticia() {
        // The modulo wraps through the eight topics. For example, index 9 gives 9 % 8 = 1, the
        // technology topic.
        String assunto = assuntos.get(indiceAssunto % assuntos.size());
        indiceAssunto++;
        return assunto;
    }

    public final void reiniciar() {
        // After a reset, the next type is a story and the next topic is the first one in the list.
        ultimoTipo = null;
        indiceAssunto = 0;
    }

    public final TipoConteudo proximoTipo() {
        TipoConteudo prox = null;

        if (ultimoTipo == null){
            prox = TipoConteudo.HISTORIA;
        } else {
            // The WhenMappings table turns the enum ordinal into 1 for story, 2 for weather and 3
            // for news.
            int i     =      WhenMappings.$EnumSwitchMapping$0[ultimoTipo.ordinal()];
            if (i == 1){
                prox = climaJaFaladoHoje() ? TipoConteudo.NOTICIA : TipoConteudo.CLIMA;
            } else {
                if (i == 2){
                    prox = TipoConteudo.NOTICIA;
                } else {
                    if (i == 3){
                        prox = TipoConteudo.HISTORIA;
                    }
                }
            }
        }

        // If the mapped value is not 1 to 3, prox stays null. That sets ultimoTipo to null, so the
        // next call starts again with a story.
        ultimoTipo = prox;
        return prox;

    }

    public static final class WhenMappings {
        public static final int[] $EnumSwitchMapping$0;

        static {
            // The table is sized to the enum, and any constant left unmapped keeps the value 0.
            int[] iArr = new int[TipoConteudo.values().length];
            try {
                iArr[TipoConteudo.HISTORIA.ordinal()] = 1;
            } catch (NoSuchFieldError unused) {
                // Ignore
            }
            try {
                iArr[TipoConteudo.CLIMA.ordinal()] = 2;
            } catch (NoSuchFieldError unused) {
                // Ignore
            }
            try {
                iArr[TipoConteudo.NOTICIA.ordinal()] = 3;
            } catch (NoSuchFieldError unused) {
                // Ignore
            }
            $EnumSwitchMapping$0 = iArr;
        }
    }
}
