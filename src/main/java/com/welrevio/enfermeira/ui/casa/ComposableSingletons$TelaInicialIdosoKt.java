package com.welrevio.enfermeira.ui.casa;

import unnamed.BinaryFunction;
import unnamed.LambdaBlock;
import unnamed.UnitResult;
import unnamed.fx;
import unnamed.qk2;
import unnamed.vv;
import unnamed.xw;

/**
 * Textos de exemplo exibidos nos campos da tela inicial.
 */
public final class ComposableSingletons$TelaInicialIdosoKt {
    public static final ComposableSingletons$TelaInicialIdosoKt INSTANCE = new ComposableSingletons$TelaInicialIdosoKt();
    /**
     * Field names encode the id passed to vv below, with a leading underscore for a minus sign.
     * For example, _lambda$_518169834 holds id -518169834. Renaming a field means renaming its
     * getter too.
     */
    private static BinaryFunction _lambda$_518169834;
    private static BinaryFunction lambda$1903583925;
    private static BinaryFunction lambda$739558093;
    private static BinaryFunction lambda$172646060;
    private static BinaryFunction _lambda$_175747720;
    private static BinaryFunction lambda$159112353;
    private static BinaryFunction _lambda$_1497995904;

    static {
        // Each LambdaBlock number from 13 to 19 is distinct and pairs with one placeholder text.
        // All instances are created once, when the class loads.
        LambdaBlock blocoNomeParente = new LambdaBlock(13);
        _lambda$_518169834 = new vv(-518169834, blocoNomeParente, false);
        LambdaBlock blocoExemploNomeFamiliar = new LambdaBlock(14);
        lambda$1903583925 = new vv(1903583925, blocoExemploNomeFamiliar, false);
        LambdaBlock blocoTelefoneCuidador = new LambdaBlock(15);
        lambda$739558093 = new vv(739558093, blocoTelefoneCuidador, false);
        LambdaBlock blocoTelefoneContato = new LambdaBlock(16);
        lambda$172646060 = new vv(172646060, blocoTelefoneContato, false);
        LambdaBlock blocoNomeRemedio = new LambdaBlock(17);
        _lambda$_175747720 = new vv(-175747720, blocoNomeRemedio, false);
        LambdaBlock blocoDoseRemedio = new LambdaBlock(18);
        lambda$159112353 = new vv(159112353, blocoDoseRemedio, false);
        LambdaBlock blocoHorarioRemedio = new LambdaBlock(19);
        _lambda$_1497995904 = new vv(-1497995904, blocoHorarioRemedio, false);
    }

    /**
     * These public entry points only forward to the private bodies of the same name, passing the
     * composer and flags unchanged.
     */
    public static UnitResult conteudoNomeParente(xw composer, int i) {
        return conteudoNomeParente$lambda$0(composer, i);
    }

    public static UnitResult conteudoNomeRemedio(xw composer, int i) {
        return conteudoNomeRemedio$lambda$0(composer, i);
    }

    public static UnitResult conteudoHorarioRemedio(xw composer, int i) {
        return conteudoHorarioRemedio$lambda$0(composer, i);
    }

    public static UnitResult conteudoTelefoneContato(xw composer, int i) {
        return conteudoTelefoneContato$lambda$0(composer, i);
    }

    public static UnitResult conteudoDoseRemedio(xw composer, int i) {
        return conteudoDoseRemedio$lambda$0(composer, i);
    }

    public static UnitResult conteudoTelefoneCuidador(xw composer, int i) {
        return conteudoTelefoneCuidador$lambda$0(composer, i);
    }

    public static UnitResult conteudoExemploNomeFamiliar(xw composer, int i) {
        return conteudoExemploNomeFamiliar$lambda$0(composer, i);
    }

    /**
     * The second argument is false only when the low two bits of i are exactly 2, for example i =
     * 2 or i = 6, while i = 3 gives true. When N returns false, Q runs instead and no text is
     * emitted on this call.
     */
    private static final UnitResult conteudoDoseRemedio$lambda$0(xw composer, int i) {
        fx composerImpl = (fx) composer;
        if (!composerImpl.N(i & 1, (i & 3) != 2)) {
            composerImpl.Q();
        } else {
            // The examples show the expected format: an amount followed by its unit.
            qk2.b("Dose ou quantidade (ex: 50mg, 1 cp)", null, 0L, 0L, null, 0L, null, 0L, 0, false, 0, 0, null, composerImpl, 6, 0, 262142);
        }
        return UnitResult.INSTANCE;
    }

    private static final UnitResult conteudoTelefoneContato$lambda$0(xw composer, int i) {
        fx composerImpl = (fx) composer;
        if (!composerImpl.N(i & 1, (i & 3) != 2)) {
            composerImpl.Q();
        } else {
            qk2.b("Ex.: 11 91234-5678", null, 0L, 0L, null, 0L, null, 0L, 0, false, 0, 0, null, composerImpl, 6, 0, 262142);
        }
        return UnitResult.INSTANCE;
    }

    private static final UnitResult conteudoExemploNomeFamiliar$lambda$0(xw composer, int i) {
        fx composerImpl = (fx) composer;
        if (!composerImpl.N(i & 1, (i & 3) != 2)) {
            composerImpl.Q();
        } else {
            qk2.b("Ex.: Ana (minha filha)", null, 0L, 0L, null, 0L, null, 0L, 0, false, 0, 0, null, composerImpl, 6, 0, 262142);
        }
        return UnitResult.INSTANCE;
    }

    private static final UnitResult conteudoTelefoneCuidador$lambda$0(xw composer, int i) {
        fx composerImpl = (fx) composer;
        if (!composerImpl.N(i & 1, (i & 3) != 2)) {
            composerImpl.Q();
        } else {
            // The hint tells the user that this phone number, with area code, also serves as the
            // caregiver's code.
            qk2.b("Telefone com DDD (é o código do cuidador)", null, 0L, 0L, null, 0L, null, 0L, 0, false, 0, 0, null, composerImpl, 6, 0, 262142);
        }
        return UnitResult.INSTANCE;
    }

    private static final UnitResult conteudoHorarioRemedio$lambda$0(xw composer, int i) {
        fx composerImpl = (fx) composer;
        if (!composerImpl.N(i & 1, (i & 3) != 2)) {
            composerImpl.Q();
        } else {
            // Several times are listed to show that more than one dose time per day is expected.
            qk2.b("Horário (ex: 08:00, 14:00, 20:00)", null, 0L, 0L, null, 0L, null, 0L, 0, false, 0, 0, null, composerImpl, 6, 0, 262142);
        }
        return UnitResult.INSTANCE;
    }

    private static final UnitResult conteudoNomeRemedio$lambda$0(xw composer, int i) {
        fx composerImpl = (fx) composer;
        if (!composerImpl.N(i & 1, (i & 3) != 2)) {
            composerImpl.Q();
        } else {
            qk2.b("Nome do remédio (ex: Losartana)", null, 0L, 0L, null, 0L, null, 0L, 0, false, 0, 0, null, composerImpl, 6, 0, 262142);
        }
        return UnitResult.INSTANCE;
    }

    private static final UnitResult conteudoNomeParente$lambda$0(xw composer, int i) {
        fx composerImpl = (fx) composer;
        if (!composerImpl.N(i & 1, (i & 3) != 2)) {
            composerImpl.Q();
        } else {
            qk2.b("Nome do parente", null, 0L, 0L, null, 0L, null, 0L, 0, false, 0, 0, null, composerImpl, 6, 0, 262142);
        }
        return UnitResult.INSTANCE;
    }

    /**
     * Every getter always returns the instance built in the static block, since this class never
     * reassigns the fields.
     */
    public final BinaryFunction getLambda$_1497995904$app() {
        return _lambda$_1497995904;
    }

    public final BinaryFunction getLambda$_175747720$app() {
        return _lambda$_175747720;
    }

    public final BinaryFunction getLambda$_518169834$app() {
        return _lambda$_518169834;
    }

    public final BinaryFunction getLambda$159112353$app() {
        return lambda$159112353;
    }

    public final BinaryFunction getLambda$172646060$app() {
        return lambda$172646060;
    }

    public final BinaryFunction getLambda$1903583925$app() {
        return lambda$1903583925;
    }

    public final BinaryFunction getLambda$739558093$app() {
        return lambda$739558093;
    }
}
