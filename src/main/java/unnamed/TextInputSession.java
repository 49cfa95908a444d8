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

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.Set;

public final class TextInputSession {
    public InputConnectionDelegate connectionDelegate;
    public final View view;
    public final InputMethodHost inputMethodHost;
    public StateCallback inputState;
    public final LazyValue lazyHost;
    public final FocusTracker focusTracker;
    public StateCallback outputState;
    public TextSnapshot textSnapshot;
    public InputOptions imeAction;
    public Rect cursorBounds;
    public final ArrayList sessions;
    public CompositionProvider compositionSource;
    public SelectionProvider selectionSource;

    public TextInputSession(View view, FocusSource focusSource, InputMethodHost inputMethodHost) {
        this.view = view;
        this.inputMethodHost = inputMethodHost;
        this.inputState = new IndexedCallback(22);
        this.outputState = new IndexedCallback(23);
        this.textSnapshot = new TextSnapshot(SelectionDefaults.ZERO, 4, "");
        this.imeAction = InputOptions.DEFAULT;
        this.sessions = new ArrayList<>();
        SessionInitializer factory = new SessionInitializer(9, this);
        this.lazyHost = Lazies.lazy(LazyMode.NONE, factory);
        this.focusTracker = new FocusTracker(focusSource, inputMethodHost);
    }

    public final TextInputConnection createInputConnection(EditorInfo info) {
        int internalImeAction;
        int keyboardType;
        boolean isSingleLineInput;
        int imeActionValue;
        int imeOptions;
        int inputType;
        int cursor = SelectionDefaults.NONE;
        TextSnapshot snapshot = this.textSnapshot;
        String text = snapshot.content.text;
        long selection = snapshot.selection;

        InputOptions currentImeAction = this.imeAction;
        internalImeAction = currentImeAction.imeAction;
        keyboardType = currentImeAction.keyboardType;
        isSingleLineInput = currentImeAction.singleLine;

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
                Failures.fail("invalid ImeAction");
                return null;
        }
        imeOptions = imeActionValue;
        info.imeOptions = imeActionValue;

        LocaleListValue hintLocales = currentImeAction.hintLocales;
        if (EqualityUtils.areEqual(hintLocales, LocaleListValue.EMPTY)) {
            info.hintLocales = null;
        } else {
            ArrayList localeList = new ArrayList(CollectionUtils.sizeOrDefault(hintLocales, 10));
            for (LocaleValue locale : (List<LocaleValue>) hintLocales.locales) {
                localeList.add(locale.locale);
            }
            Locale[] localesArray = (Locale[]) localeList.toArray(new Locale[0]);
            Locale[] copyArray = Arrays.copyOf(localesArray, localesArray.length);
            LocaleList localeListObj = new LocaleList(copyArray);
            info.hintLocales = localeListObj;
        }

        switch (keyboardType) {
            case 1:
                inputType = 1;
                break;
            case 2:
                inputType = 1;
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
                Failures.fail("Invalid Keyboard Type");
                return null;
            }
        }
        info.inputType = inputType;

        if ((!isSingleLineInput) && ((inputType & 1) == 1)) {
            inputType = inputType | 0x20000;
            info.inputType = inputType;
            if (currentImeAction.imeAction == 1) {
                imeOptions = imeOptions | 0x40000000;
                info.imeOptions = imeOptions;
            }
        }

        inputType = info.inputType;
        if ((inputType & 1) == 1) {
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

        int selStart = (int) (selection >> 32);
        int selEnd = (int) (selection & 0xFFFFFFFFL);
        info.initialSelStart = selStart;
        info.initialSelEnd = selEnd;

        EditorInfoHelper.setInitialText(info, text);

        imeOptions = imeOptions | 0x2000000;
        info.imeOptions = imeOptions;

        boolean isPasswordOrNumberPassword = (keyboardType == 7) || (keyboardType == 8);
        boolean isHandwritingSupported = HandwritingSupport.AVAILABLE;

        boolean setStylusHandwritingEnabled = (!isPasswordOrNumberPassword) && isHandwritingSupported;

        EditorInfoHelper.setStylusHandwritingEnabled(info, setStylusHandwritingEnabled);

        if (setStylusHandwritingEnabled) {
            Class[] previewGestures = {
                SelectGesture.class,
                DeleteGesture.class,
                SelectRangeGesture.class,
                DeleteRangeGesture.class
            };
            Set previewSet = SetFactory.setOf(previewGestures);

            Class[] supportedGestures = {
                SelectGesture.class,
                DeleteGesture.class,
                SelectRangeGesture.class,
                DeleteRangeGesture.class,
                JoinOrSplitGesture.class,
                InsertGesture.class,
                RemoveSpaceGesture.class
            };
            List supportedList = ListFactory.listOf(supportedGestures);

            info.setSupportedHandwritingGestures(supportedList);
            info.setSupportedHandwritingGesturePreviews(previewSet);
        }

        CursorUpdateMode cursorBounds = CursorUpdates.DEFAULT;
        if (EditorInfoProcessor.isConfigured()) {
            EditorInfoProcessor.get().updateEditorInfo(info);
        }

        TextSnapshot inputTextSnapshot = this.textSnapshot;
        boolean oneStrokeGestureEnabled = this.imeAction.autoCorrect;
        ConnectionCallback connListener = new ConnectionCallback(this);
        InputConnectionDelegate delegate = this.connectionDelegate;
        SelectionProvider selectionSrc = this.selectionSource;
        CompositionProvider compositionSrc = this.compositionSource;

        TextInputConnection conn = new TextInputConnection(inputTextSnapshot, connListener, oneStrokeGestureEnabled, delegate, selectionSrc, compositionSrc);

        WeakReference weakRef = new WeakReference(conn);
        this.sessions.add(weakRef);

        return conn;
    }
}
