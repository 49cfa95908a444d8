/*
 * Builds the app's single Typography once at class load from one text style: 16 sp, normal weight,
 * 0.5 sp and 24 sp values. CelesteTheme passes it to MaterialTheme.
 */
package com.welrevio.enfermeira.ui.theme;

import androidx.compose.material3.Typography;
import androidx.compose.ui.text.font.FontWeight;
import androidx.compose.ui.unit.TextUnitKt;
import unnamed.TextStyleSpec;
import unnamed.TypographySet;

public final class TypeKt {
    private static final Typography Typography = TypographySet.typography(
            TextStyleSpec.textStyle(0L, TextUnitKt.getSp(16), FontWeight.Companion.getNormal(), TextUnitKt.getSp(0.5), 0, TextUnitKt.getSp(24),
                    16645977),
            32255
    );

    public static final Typography getTypography() {
        return Typography;
    }
}
