/*
 * Turns one item into text by choosing one Aprendizado function from qual, a value fixed at
 * construction. The cast follows the branch: cases 4 and 5 take a String, and every other case
 * takes a JSONObject.
 */
package unnamed;

import org.json.JSONObject;

import com.welrevio.enfermeira.data.Aprendizado;

import kotlin.jvm.functions.Function1;

/** Os textos de cada item que o Aprendizado junta; cada número chama um corpo de lá. */
public final class TextMappers implements Function1<Object, CharSequence> {
    private final int qual;

    public TextMappers(int qual) {
        this.qual = qual;
    }

    @Override
    public CharSequence invoke(Object item) {
        switch (qual) {
            case 1: return Aprendizado.resumoHabilidadeParaPrompt((JSONObject) item);
            case 2: return Aprendizado.resumirHabilidade((JSONObject) item);
            case 3: return Aprendizado.montarDeclaracao((JSONObject) item);
            case 4: return Aprendizado.termoPrefixo((String) item);
            case 5: return Aprendizado.termoPrefixoOu((String) item);
            // Every qual outside 1–5, 0 included, ends here, so its item must be a JSONObject or
            // the cast throws ClassCastException.
            default: return Aprendizado.descreverFerramenta((JSONObject) item);
        }
    }
}
