/*
 * Stand-in for Compose's RecordingInputConnection as LegacyTextInputMethodRequest makes it (the
 * real one takes a TextFieldValue): it keeps the state and the parts it was made with.
 */
package unnamed;

import androidx.compose.foundation.text.LegacyTextFieldState;
import androidx.compose.foundation.text.selection.TextFieldSelectionManager;
import androidx.compose.ui.platform.ViewConfiguration;

public final class TextInputConnection {
    public final TextSnapshot state;
    public final ConnectionCallback callback;
    public final boolean autoCorrect;
    public final LegacyTextFieldState textFieldState;
    public final TextFieldSelectionManager selectionManager;
    public final ViewConfiguration viewConfiguration;

    public TextInputConnection(TextSnapshot state, ConnectionCallback callback, boolean autoCorrect, LegacyTextFieldState textFieldState, TextFieldSelectionManager selectionManager, ViewConfiguration viewConfiguration) {
        this.state = state;
        this.callback = callback;
        this.autoCorrect = autoCorrect;
        this.textFieldState = textFieldState;
        this.selectionManager = selectionManager;
        this.viewConfiguration = viewConfiguration;
    }
}
