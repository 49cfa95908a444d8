/*
 * Holds seven Compose content lambdas that each render one fixed Portuguese hint string for name,
 * phone and medicine fields. The static initializer wraps each LambdaBlock in a
 * ComposableLambdaImpl keyed by a fixed integer and stores it in a static field. The getters at
 * the end hand out those same stored instances, so callers share one object per field for the life
 * of the class. Each private content body follows one pattern: it asks the Composer whether to
 * run, then either emits a Text call or skips the group. The public conteudo methods forward to
 * those bodies unchanged.
 */
package com.welrevio.enfermeira.ui.casa;

import androidx.compose.runtime.Composer;
import androidx.compose.runtime.internal.ComposableLambdaImpl;
import kotlin.Unit;
import kotlin.jvm.functions.Function2;
import unnamed.LambdaBlock;
import unnamed.TextComposables;

/**
 * Textos de exemplo exibidos nos campos da tela inicial.
 */
public final class ComposableSingletons$TelaInicialIdosoKt {
    /**
     * Singleton through which the instance getters at the end are reached; it holds no state of
     * its own, since every lambda lives in a static field.
     */
    public static final ComposableSingletons$TelaInicialIdosoKt INSTANCE = new ComposableSingletons$TelaInicialIdosoKt();
    /**
     * Field names encode the id passed to ComposableLambdaImpl below, with a leading underscore for a minus sign.
     * For example, _lambda$_518169834 holds id -518169834. Renaming a field means renaming its
     * getter too.
     */
    private static Function2 _lambda$_518169834;
    private static Function2 lambda$1903583925;
    private static Function2 lambda$739558093;
    private static Function2 lambda$172646060;
    private static Function2 _lambda$_175747720;
    private static Function2 lambda$159112353;
    private static Function2 _lambda$_1497995904;

    static {
        // The key given to each ComposableLambdaImpl matches the number in its field name, and all
        // seven keys differ, so no two wrappers share a key. The LambdaBlock numbers also differ,
        // running 13 through 19. A new entry needs its own key, field and getter kept in step.
        LambdaBlock blocoNomeParente = new LambdaBlock(13);
        _lambda$_518169834 = new ComposableLambdaImpl(-518169834, false, blocoNomeParente);
        LambdaBlock blocoExemploNomeFamiliar = new LambdaBlock(14);
        lambda$1903583925 = new ComposableLambdaImpl(1903583925, false, blocoExemploNomeFamiliar);
        LambdaBlock blocoTelefoneCuidador = new LambdaBlock(15);
        lambda$739558093 = new ComposableLambdaImpl(739558093, false, blocoTelefoneCuidador);
        LambdaBlock blocoTelefoneContato = new LambdaBlock(16);
        lambda$172646060 = new ComposableLambdaImpl(172646060, false, blocoTelefoneContato);
        LambdaBlock blocoNomeRemedio = new LambdaBlock(17);
        _lambda$_175747720 = new ComposableLambdaImpl(-175747720, false, blocoNomeRemedio);
        LambdaBlock blocoDoseRemedio = new LambdaBlock(18);
        lambda$159112353 = new ComposableLambdaImpl(159112353, false, blocoDoseRemedio);
        LambdaBlock blocoHorarioRemedio = new LambdaBlock(19);
        _lambda$_1497995904 = new ComposableLambdaImpl(-1497995904, false, blocoHorarioRemedio);
    }

    /**
     * These public methods take a Composer and an int, the same two arguments as the content
     * bodies, and only delegate to the private body of the same name, so any change in behaviour
     * belongs in that private method.
     */
    public static Unit conteudoNomeParente(Composer composer, int i) {
        return conteudoNomeParente$lambda$0(composer, i);
    }

    public static Unit conteudoNomeRemedio(Composer composer, int i) {
        return conteudoNomeRemedio$lambda$0(composer, i);
    }

    public static Unit conteudoHorarioRemedio(Composer composer, int i) {
        return conteudoHorarioRemedio$lambda$0(composer, i);
    }

    public static Unit conteudoTelefoneContato(Composer composer, int i) {
        return conteudoTelefoneContato$lambda$0(composer, i);
    }

    public static Unit conteudoDoseRemedio(Composer composer, int i) {
        return conteudoDoseRemedio$lambda$0(composer, i);
    }

    public static Unit conteudoTelefoneCuidador(Composer composer, int i) {
        return conteudoTelefoneCuidador$lambda$0(composer, i);
    }

    public static Unit conteudoExemploNomeFamiliar(Composer composer, int i) {
        return conteudoExemploNomeFamiliar$lambda$0(composer, i);
    }

    /**
     * The second argument is false only when the low two bits of i are exactly 2, for example i =
     * 2 or i = 6, while i = 3 gives true. When shouldExecute returns false, skipToGroupEnd runs instead and no text is
     * emitted on this call.
     */
    private static final Unit conteudoDoseRemedio$lambda$0(Composer composer, int i) {
        if (!composer.shouldExecute((i & 3) != 2, i & 1)) {
            composer.skipToGroupEnd();
        } else {
            // Only the string differs between the seven bodies, and the trailing 6, 0 and 262142
            // are identical in each, so a new hint can copy this call and change just the text.
            TextComposables.Text("Dose ou quantidade (ex: 50mg, 1 cp)", null, 0L, 0L, null, 0L, null, 0L, 0, false, 0, 0, null, composer, 6, 0, 262142);
        }
        // Unit is returned on both branches, so the method gives the same result whether it
        // skipped or emitted.
        return Unit.INSTANCE;
    }

    private static final Unit conteudoTelefoneContato$lambda$0(Composer composer, int i) {
        // This is the same gate as the dose body. With i = 0 it passes true and 0, and with i = 1
        // it passes true and 1, so only the low two bits of i affect the call.
        if (!composer.shouldExecute((i & 3) != 2, i & 1)) {
            composer.skipToGroupEnd();
        } else {
            // The example phone number is display text only; nothing in this method checks what
            // the user types against it.
            TextComposables.Text("Ex.: 11 91234-5678", null, 0L, 0L, null, 0L, null, 0L, 0, false, 0, 0, null, composer, 6, 0, 262142);
        }
        return Unit.INSTANCE;
    }

    private static final Unit conteudoExemploNomeFamiliar$lambda$0(Composer composer, int i) {
        if (!composer.shouldExecute((i & 3) != 2, i & 1)) {
            composer.skipToGroupEnd();
        } else {
            TextComposables.Text("Ex.: Ana (minha filha)", null, 0L, 0L, null, 0L, null, 0L, 0, false, 0, 0, null, composer, 6, 0, 262142);
        }
        return Unit.INSTANCE;
    }

    private static final Unit conteudoTelefoneCuidador$lambda$0(Composer composer, int i) {
        if (!composer.shouldExecute((i & 3) != 2, i & 1)) {
            composer.skipToGroupEnd();
        } else {
            // The hint tells the user that the caregiver's phone number, with area code, also
            // serves as the caregiver's code.
            TextComposables.Text("Telefone com DDD (é o código do cuidador)", null, 0L, 0L, null, 0L, null, 0L, 0, false, 0, 0, null, composer, 6, 0, 262142);
        }
        return Unit.INSTANCE;
    }

    private static final Unit conteudoHorarioRemedio$lambda$0(Composer composer, int i) {
        if (!composer.shouldExecute((i & 3) != 2, i & 1)) {
            composer.skipToGroupEnd();
        } else {
            TextComposables.Text("Horário (ex: 08:00, 14:00, 20:00)", null, 0L, 0L, null, 0L, null, 0L, 0, false, 0, 0, null, composer, 6, 0, 262142);
        }
        return Unit.INSTANCE;
    }

    private static final Unit conteudoNomeRemedio$lambda$0(Composer composer, int i) {
        if (!composer.shouldExecute((i & 3) != 2, i & 1)) {
            composer.skipToGroupEnd();
        } else {
            TextComposables.Text("Nome do remédio (ex: Losartana)", null, 0L, 0L, null, 0L, null, 0L, 0, false, 0, 0, null, composer, 6, 0, 262142);
        }
        return Unit.INSTANCE;
    }

    private static final Unit conteudoNomeParente$lambda$0(Composer composer, int i) {
        if (!composer.shouldExecute((i & 3) != 2, i & 1)) {
            composer.skipToGroupEnd();
        } else {
            TextComposables.Text("Nome do parente", null, 0L, 0L, null, 0L, null, 0L, 0, false, 0, 0, null, composer, 6, 0, 262142);
        }
        return Unit.INSTANCE;
    }

    /**
     * Each getter returns the stored static instance rather than building a new lambda. The $app
     * suffix is part of the name callers use, so it has to stay.
     */
    public final Function2 getLambda$_1497995904$app() {
        return _lambda$_1497995904;
    }

    public final Function2 getLambda$_175747720$app() {
        return _lambda$_175747720;
    }

    public final Function2 getLambda$_518169834$app() {
        return _lambda$_518169834;
    }

    public final Function2 getLambda$159112353$app() {
        return lambda$159112353;
    }

    public final Function2 getLambda$172646060$app() {
        return lambda$172646060;
    }

    public final Function2 getLambda$1903583925$app() {
        return lambda$1903583925;
    }

    public final Function2 getLambda$739558093$app() {
        return lambda$739558093;
    }
}
