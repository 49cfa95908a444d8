/*
 * Dispatches one composable content lambda, chosen by classId, to a function in the home screen's
 * ComposableSingletons, passing the Composer and change flags through unchanged. The id is fixed
 * at construction, so an instance always renders the same content.
 */
package unnamed;

import androidx.compose.runtime.Composer;

import com.welrevio.enfermeira.ui.casa.ComposableSingletons$TelaInicialIdosoKt;

import kotlin.Unit;
import kotlin.jvm.functions.Function2;

/**
 * Placeholder texts of the home screen's forms: relatives (13 to 16) and medicines (17 to 19).
 */
public final class LambdaBlock implements Function2<Composer, Integer, Unit> {
  public final int classId;

  public LambdaBlock(int classId) {
    this.classId = classId;
  }

  @Override
  public final Unit invoke(Composer composer, Integer changed) {
    // Unboxes the flags; a null changed throws NullPointerException here.
    int flags = changed;
    switch (this.classId) {
      case 13:
        return ComposableSingletons$TelaInicialIdosoKt.conteudoNomeParente(composer, flags);
      case 14:
        return ComposableSingletons$TelaInicialIdosoKt.conteudoExemploNomeFamiliar(composer, flags);
      case 15:
        return ComposableSingletons$TelaInicialIdosoKt.conteudoTelefoneCuidador(composer, flags);
      case 16:
        return ComposableSingletons$TelaInicialIdosoKt.conteudoTelefoneContato(composer, flags);
      case 17:
        return ComposableSingletons$TelaInicialIdosoKt.conteudoNomeRemedio(composer, flags);
      case 18:
        return ComposableSingletons$TelaInicialIdosoKt.conteudoDoseRemedio(composer, flags);
      // Id 19 lands here, as does any id outside 13 to 18.
      default:
        return ComposableSingletons$TelaInicialIdosoKt.conteudoHorarioRemedio(composer, flags);
    }
  }
}
