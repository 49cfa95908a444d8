/*
 * Stand-in for Compose's TextFieldValue as LegacyTextInputMethodRequest reads it (its mangled
 * members are not callable from Java): the text and the selection packed as start << 32 | end.
 */
package unnamed;

import androidx.compose.ui.text.AnnotatedString;

import java.util.Collections;

public final class TextSnapshot {
    public final AnnotatedString content;
    public final long selection;

    public TextSnapshot(long selection, int mask, String text) {
        this.content = new AnnotatedString(text, Collections.emptyList(), Collections.emptyList());
        this.selection = selection;
    }
}
