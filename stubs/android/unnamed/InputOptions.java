/*
 * Stand-in for Compose's ImeOptions as LegacyTextInputMethodRequest reads them (its mangled
 * members are not callable from Java). DEFAULT: multi-line, no capitalization, autocorrect, text
 * keyboard, default IME action, no hint locales.
 */
package unnamed;

import androidx.compose.ui.text.intl.LocaleList;

public final class InputOptions {
    public static final InputOptions DEFAULT = new InputOptions(false, 0, true, 1, 1, LocaleList.Companion.getEmpty());

    public final boolean singleLine;
    public final int capitalization;
    public final boolean autoCorrect;
    public final int keyboardType;
    public final int imeAction;
    public final LocaleList hintLocales;

    public InputOptions(boolean singleLine, int capitalization, boolean autoCorrect, int keyboardType, int imeAction, LocaleList hintLocales) {
        this.singleLine = singleLine;
        this.capitalization = capitalization;
        this.autoCorrect = autoCorrect;
        this.keyboardType = keyboardType;
        this.imeAction = imeAction;
        this.hintLocales = hintLocales;
    }
}
