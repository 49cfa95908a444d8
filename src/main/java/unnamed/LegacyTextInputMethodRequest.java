/*
 * Builds the EditorInfo the soft keyboard reads, and the connection it edits through, from the
 * field's current text snapshot and input options. The constructor installs placeholder edit and
 * IME-action callbacks, an empty snapshot and default options. The public fields can be reassigned
 * later, and createInputConnection reads whatever they hold when it is called. Each connection it
 * returns is kept only through a WeakReference in sessions.
 */
package unnamed;

import android.graphics.Rect;
import android.os.LocaleList;
import android.view.View;
import android.view.inputmethod.DeleteGesture;
import android.view.inputmethod.DeleteRangeGesture;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InsertGesture;
import android.view.inputmethod.JoinOrSplitGesture;
import android.view.inputmethod.RemoveSpaceGesture;
import android.view.inputmethod.SelectGesture;
import android.view.inputmethod.SelectRangeGesture;

import androidx.compose.foundation.text.LegacyTextFieldState;
import androidx.compose.foundation.text.handwriting.StylusHandwriting_androidKt;
import androidx.compose.foundation.text.input.internal.InputMethodManager;
import androidx.compose.foundation.text.input.internal.LegacyCursorAnchorInfoController;
import androidx.compose.foundation.text.selection.TextFieldSelectionManager;
import androidx.compose.ui.platform.ViewConfiguration;
import androidx.core.view.inputmethod.EditorInfoCompat;
import androidx.emoji2.text.EmojiCompat;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.Set;

import kotlin.Lazy;
import kotlin.LazyKt;
import kotlin.LazyThreadSafetyMode;
import kotlin.collections.CollectionsKt;
import kotlin.collections.SetsKt;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;

public final class LegacyTextInputMethodRequest {
    public LegacyTextFieldState legacyTextFieldState;
    public final View view;
    public final InputMethodManager inputMethodManager;
    public Function1 onEditCommand;
    public final Lazy baseInputConnection;
    public final LegacyCursorAnchorInfoController cursorAnchorInfoController;
    public Function1 onImeActionPerformed;
    public TextSnapshot textSnapshot;
    public InputOptions imeAction;
    public Rect cursorBounds;
    /**
     * Holds WeakReferences only, so this list never keeps a connection alive, and an entry may
     * read null once its connection is collected.
     */
    public final ArrayList sessions;
    public ViewConfiguration viewConfiguration;
    public TextFieldSelectionManager textFieldSelectionManager;

    public LegacyTextInputMethodRequest(View view, Function1 localToScreen, InputMethodManager inputMethodManager) {
        this.view = view;
        this.inputMethodManager = inputMethodManager;
        this.onEditCommand = new IndexedCallback(22);
        this.onImeActionPerformed = new IndexedCallback(23);
        this.textSnapshot = new TextSnapshot(SelectionDefaults.ZERO, 4, "");
        this.imeAction = InputOptions.DEFAULT;
        this.sessions = new ArrayList<>();
        SessionInitializer factory = new SessionInitializer(9, this);
        // With LazyThreadSafetyMode.NONE the object is built on first access without locking, so
        // it must be touched from one thread only.
        this.baseInputConnection = LazyKt.lazy(LazyThreadSafetyMode.NONE, factory);
        this.cursorAnchorInfoController = new LegacyCursorAnchorInfoController(localToScreen, inputMethodManager);
    }

    public final TextInputConnection createInputConnection(EditorInfo info) {
        int internalImeAction;
        int keyboardType;
        boolean isSingleLineInput;
        int imeActionValue;
        int imeOptions;
        int inputType;
        TextSnapshot snapshot = this.textSnapshot;
        String text = snapshot.content.getText();
        // Packed selection: start in the high 32 bits, end in the low 32.
        long selection = snapshot.selection;

        InputOptions currentImeAction = this.imeAction;
        internalImeAction = currentImeAction.imeAction;
        keyboardType = currentImeAction.keyboardType;
        isSingleLineInput = currentImeAction.singleLine;

        // Maps the internal action code to an EditorInfo IME action. Internal 1 becomes
        // IME_ACTION_DONE (6) on a single-line field and IME_ACTION_UNSPECIFIED (0) otherwise; 7
        // also gives DONE. Any code outside 0 to 7 throws.
        switch (internalImeAction) {
            case 1:
                imeActionValue = isSingleLineInput ? 6 : 0;
                break;
            case 0:
                imeActionValue = 1;
                break;
            case 2:
                imeActionValue = 2;
                break;
            case 6:
                imeActionValue = 5;
                break;
            case 5:
                imeActionValue = 7;
                break;
            case 3:
                imeActionValue = 3;
                break;
            case 4:
                imeActionValue = 4;
                break;
            case 7:
                imeActionValue = 6;
                break;
            default:
                throw new IllegalStateException("invalid ImeAction");
        }
        imeOptions = imeActionValue;
        info.imeOptions = imeActionValue;

        androidx.compose.ui.text.intl.LocaleList hintLocales = currentImeAction.hintLocales;
        // An empty list clears hintLocales instead of setting an empty platform LocaleList.
        // Otherwise each Compose locale becomes its platform Locale, in order.
        if (Intrinsics.areEqual(hintLocales, androidx.compose.ui.text.intl.LocaleList.Companion.getEmpty())) {
            info.hintLocales = null;
        } else {
            ArrayList localeList = new ArrayList(CollectionsKt.collectionSizeOrDefault(hintLocales, 10));
            for (androidx.compose.ui.text.intl.Locale locale : hintLocales.getLocaleList()) {
                localeList.add(locale.getPlatformLocale());
            }
            Locale[] localesArray = (Locale[]) localeList.toArray(new Locale[0]);
            Locale[] copyArray = Arrays.copyOf(localesArray, localesArray.length);
            LocaleList localeListObj = new LocaleList(copyArray);
            info.hintLocales = localeListObj;
        }

        // Maps the keyboard type to an InputType value. For example, 6 gives 33 (text class 1 plus
        // email variation 0x20), 7 gives 129 (text plus password variation 0x80), and 9 gives 8194
        // (number plus decimal flag 0x2000). Unknown types throw.
        switch (keyboardType) {
            case 1:
                inputType = 1;
                break;
            case 2:
                inputType = 1;
                // Stays in the text class but adds IME_FLAG_FORCE_ASCII, the sign bit of
                // imeOptions.
                imeOptions = imeOptions | -0x80000000;
                info.imeOptions = imeOptions;
                break;
            case 3:
                inputType = 2;
                break;
            case 4:
                inputType = 3;
                break;
            case 5:
                inputType = 17;
                break;
            case 6:
                inputType = 33;
                break;
            case 7: {
                inputType = 129;
                break;
            }
            case 8: {
                inputType = 18;
                break;
            }
            case 9: {
                inputType = 8194;
                break;
            }
            default: {
                throw new IllegalStateException("Invalid Keyboard Type");
            }
        }
        info.inputType = inputType;

        // The test (inputType & 1) == 1 holds for 1, 3, 17, 33 and 129, but not for 2, 18 or 8194.
        // A multi-line field that passes it gets TYPE_TEXT_FLAG_MULTI_LINE, and with internal
        // action 1 also IME_FLAG_NO_ENTER_ACTION.
        if ((!isSingleLineInput) && ((inputType & 1) == 1)) {
            inputType = inputType | 0x20000;
            info.inputType = inputType;
            if (currentImeAction.imeAction == 1) {
                imeOptions = imeOptions | 0x40000000;
                info.imeOptions = imeOptions;
            }
        }

        // Rereads the stored value so the checks below see the multi-line flag if it was just
        // added.
        inputType = info.inputType;
        if ((inputType & 1) == 1) {
            // Values 1, 2 and 3 add the characters, words and sentences cap flags; any other value
            // adds none.
            int capitalization = currentImeAction.capitalization;
            if (capitalization == 1) {
                inputType = inputType | 0x1000;
            } else if (capitalization == 2) {
                inputType = inputType | 0x2000;
            } else if (capitalization == 3) {
                inputType = inputType | 0x4000;
            }
            info.inputType = inputType;

            boolean autoCorrect = currentImeAction.autoCorrect;
            if (autoCorrect) {
                inputType = inputType | 0x8000;
                info.inputType = inputType;
            }
        }

        // Example: selection 0x0000000300000007 gives start 3 and end 7; equal halves mean a
        // collapsed cursor.
        int selStart = (int) (selection >> 32);
        int selEnd = (int) (selection & 0xFFFFFFFFL);
        info.initialSelStart = selStart;
        info.initialSelEnd = selEnd;

        EditorInfoCompat.setInitialSurroundingText(info, text);

        // IME_FLAG_NO_FULLSCREEN is added on every path, after all the action flags.
        imeOptions = imeOptions | 0x2000000;
        info.imeOptions = imeOptions;

        // Handwriting is off for keyboard types 7 and 8 (password and number password) and on
        // unsupported devices. The flag is written explicitly either way.
        boolean isPasswordOrNumberPassword = (keyboardType == 7) || (keyboardType == 8);
        boolean isHandwritingSupported = StylusHandwriting_androidKt.isStylusHandwritingSupported();

        boolean setStylusHandwritingEnabled = (!isPasswordOrNumberPassword) && isHandwritingSupported;

        EditorInfoCompat.setStylusHandwritingEnabled(info, setStylusHandwritingEnabled);

        // Seven gesture types are accepted; only the four select and delete ones get previews.
        if (setStylusHandwritingEnabled) {
            Class[] previewGestures = {
                SelectGesture.class,
                DeleteGesture.class,
                SelectRangeGesture.class,
                DeleteRangeGesture.class
            };
            Set previewSet = SetsKt.setOf(previewGestures);

            Class[] supportedGestures = {
                SelectGesture.class,
                DeleteGesture.class,
                SelectRangeGesture.class,
                DeleteRangeGesture.class,
                JoinOrSplitGesture.class,
                InsertGesture.class,
                RemoveSpaceGesture.class
            };
            List supportedList = CollectionsKt.listOf(supportedGestures);

            info.setSupportedHandwritingGestures(supportedList);
            info.setSupportedHandwritingGesturePreviews(previewSet);
        }

        // EmojiCompat.get throws when no configuration is installed, so this check must come
        // first.
        if (EmojiCompat.isConfigured()) {
            EmojiCompat.get().updateEditorInfo(info);
        }

        // Rereads the fields and passes the current snapshot, the autoCorrect option and a
        // callback bound to this request into the connection.
        TextSnapshot inputTextSnapshot = this.textSnapshot;
        boolean autoCorrect = this.imeAction.autoCorrect;
        ConnectionCallback connListener = new ConnectionCallback(this);

        TextInputConnection conn = new TextInputConnection(inputTextSnapshot, connListener, autoCorrect, this.legacyTextFieldState, this.textFieldSelectionManager, this.viewConfiguration);

        WeakReference weakRef = new WeakReference(conn);
        this.sessions.add(weakRef);

        return conn;
    }
}
