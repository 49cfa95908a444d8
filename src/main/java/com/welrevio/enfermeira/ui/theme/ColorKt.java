package com.welrevio.enfermeira.ui.theme;

import unnamed.ColorValues;

public final class ColorKt {
    /**
     * Every literal here except CelesteLinha's is above Integer.MAX_VALUE (2147483647), so it
     * cannot be an int and must go through fromLong.
     */
    private static final long CelesteBranco = ColorValues.fromLong(4294967295L);
    private static final long CelestePapel = ColorValues.fromLong(4294964725L);
    private static final long CelestePapel2 = ColorValues.fromLong(4294961642L);

    private static final long CelesteTinta = ColorValues.fromLong(4281017126L);
    private static final long CelesteTintaSuave = ColorValues.fromLong(4285292386L);

    private static final long CelesteVermelho = ColorValues.fromLong(4292940580L);
    private static final long CelesteVermelhoEscuro = ColorValues.fromLong(4289727514L);
    private static final long CelesteVermelhoClaro = ColorValues.fromLong(4294924899L);

    private static final long CelesteVerde = ColorValues.fromLong(4280261978L);
    /**
     * This literal fits in an int, so it uses fromInt; a value above 2147483647 here would need
     * fromLong like the others.
     */
    private static final long CelesteLinha = ColorValues.fromInt(702616356);

    public static final long getCelesteBranco() {
        return CelesteBranco;
    }

    public static final long getCelestePapel() {
        return CelestePapel;
    }

    public static final long getCelestePapel2() {
        return CelestePapel2;
    }

    public static final long getCelesteTinta() {
        return CelesteTinta;
    }

    public static final long getCelesteTintaSuave() {
        return CelesteTintaSuave;
    }

    public static final long getCelesteVermelho() {
        return CelesteVermelho;
    }

    public static final long getCelesteVermelhoEscuro() {
        return CelesteVermelhoEscuro;
    }

    public static final long getCelesteVermelhoClaro() {
        return CelesteVermelhoClaro;
    }

    public static final long getCelesteVerde() {
        return CelesteVerde;
    }

    public static final long getCelesteLinha() {
        return CelesteLinha;
    }
}
