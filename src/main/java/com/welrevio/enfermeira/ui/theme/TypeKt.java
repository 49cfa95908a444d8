package com.welrevio.enfermeira.ui.theme;

import unnamed.FontWeights;
import unnamed.TextStyleSpec;
import unnamed.TextUnits;
import unnamed.TypographySet;

public final class TypeKt {
    /**
     * The whole set is built from one TextStyleSpec with sizes of 16 sp and 24 sp.
     */
    private static final TypographySet Typography = new TypographySet(
            new TextStyleSpec(0L, TextUnits.sp(16), FontWeights.BODY, TextUnits.spDecimal(0.5), 0, TextUnits.sp(24),
                    16645977),
            32255
    );

    public static final TypographySet getTypography() {
        return Typography;
    }
}
