/*
 * Turns an index into text by passing the stored JSONArray and that index to
 * Aprendizado.descreverTarefa.
 */
package unnamed;

import org.json.JSONArray;

import com.welrevio.enfermeira.data.Aprendizado;

import kotlin.jvm.functions.Function1;

/** O texto da tarefa de índice dado na agenda (Aprendizado.descreverTarefa). */
public final class IndexedMapper implements Function1<Object, CharSequence> {
    private final JSONArray agenda;

    public IndexedMapper(int qual, JSONArray agenda) {
        this.agenda = agenda;
    }

    @Override
    public CharSequence invoke(Object indice) {
        // The argument must be an Integer: another type throws ClassCastException, and null throws
        // when it is unboxed.
        return Aprendizado.descreverTarefa(agenda, (Integer) indice);
    }
}
