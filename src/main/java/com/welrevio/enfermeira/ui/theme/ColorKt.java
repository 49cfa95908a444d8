package com.welrevio.enfermeira.ui.theme;

import static androidx.compose.ui.graphics.ColorKt.Color;

public final class ColorKt {
    /**
     * Every literal here except CelesteLinha's is above Integer.MAX_VALUE (2147483647), so it
     * cannot be an int and must go through Color(long).
     */
    private static final long CelesteBranco = Color(4294967295L);
    private static final long CelestePapel = Color(4294964725L);
    private static final long CelestePapel2 = Color(4294961642L);

    private static final long CelesteTinta = Color(4281017126L);
    private static final long CelesteTintaSuave = Color(4285292386L);

    private static final long CelesteVermelho = Color(4292940580L);
    private static final long CelesteVermelhoEscuro = Color(4289727514L);
    private static final long CelesteVermelhoClaro = Color(4294924899L);

    private static final long CelesteVerde = Color(4280261978L);
    /**
     * This literal fits in an int, so it uses Color(int); a value above 2147483647 here would need
     * Color(long) like the others.
     */
    private static final long CelesteLinha = Color(702616356);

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
