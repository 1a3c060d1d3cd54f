/*
 * Turns a KeyboardView in the host activity into an on-screen keyboard for chosen EditText fields.
 * The constructor finds the view, loads a key layout from XML and installs a listener that edits
 * whichever EditText holds window focus, and setKeyboard can later swap the layout on the same
 * view. Registered fields stop asking for the system keyboard and show or hide this view as they
 * gain focus, lose it or are tapped, so the view's visibility is the only state the show, hide and
 * query methods share.
 */
package brivirio.nodnok;

import android.app.Activity;
import android.inputmethodservice.Keyboard;
import android.inputmethodservice.KeyboardView;
import android.text.Editable;
import android.view.View;
import android.widget.EditText;

//Своя клавиатура для полей ввода вместо системной
public class CustomKeyboard
{
    /**
     * Used both to find the focused view at each key press and as the context for building
     * Keyboard layouts.
     */
    private Activity mHostActivity;
    private KeyboardView mKeyboardView;

    /**
     * Digit keys carry their character code, Keyboard.KEYCODE_DELETE erases the character before
     * the cursor and Keyboard.KEYCODE_CANCEL hides the keyboard.
     */
    public CustomKeyboard (Activity host, int keyboardViewId, int xmlLayoutId) {
        mHostActivity = host;
        mKeyboardView = (KeyboardView) host.findViewById(keyboardViewId);
        mKeyboardView.setPreviewEnabled(false);
        setKeyboard(xmlLayoutId);
        mKeyboardView.setOnKeyboardActionListener(new KeyboardView.OnKeyboardActionListener() {
            @Override
            public void onKey(int primaryCode, int[] keyCodes) {
                View focusCurrent = mHostActivity.getWindow().getCurrentFocus();
                // With no focused EditText every key, the hide key included, does nothing.
                if (!(focusCurrent instanceof EditText)) return;
                EditText edittext = (EditText) focusCurrent;
                Editable editable = edittext.getText();
                // getSelectionStart gives -1 when the field has no cursor, so it is clamped to 0
                // and typing goes to the front; a selected range is not replaced, and the
                // character goes in at its start.
                int start = Math.max(edittext.getSelectionStart(), 0);
                if (primaryCode == Keyboard.KEYCODE_CANCEL) {
                    hideCustomKeyboard();
                } else if (primaryCode == Keyboard.KEYCODE_DELETE) {
                    // At position 0 there is nothing to erase; with the cursor at 3 in "427" this
                    // removes index 2 and leaves "42".
                    if (start > 0) editable.delete(start - 1, start);
                } else {
                    // The code is cast straight to a char, so key code 52 inserts "4".
                    editable.insert(start, Character.toString((char) primaryCode));
                }
            }

            // The other callbacks are required by the interface and left empty, so text, swipes
            // and press feedback are ignored.
            @Override
            public void onPress(int primaryCode) {
            }

            @Override
            public void onRelease(int primaryCode) {
            }

            @Override
            public void onText(CharSequence text) {
            }

            @Override
            public void swipeLeft() {
            }

            @Override
            public void swipeRight() {
            }

            @Override
            public void swipeDown() {
            }

            @Override
            public void swipeUp() {
            }
        });
    }

    public void setKeyboard (int xmlLayoutId) {
        mKeyboardView.setKeyboard(new Keyboard(mHostActivity, xmlLayoutId));
    }

    public boolean isCustomKeyboardVisible () {
        return mKeyboardView.getVisibility() == View.VISIBLE;
    }

    private void showCustomKeyboard () {
        mKeyboardView.setVisibility(View.VISIBLE);
        mKeyboardView.setEnabled(true);
    }

    public void hideCustomKeyboard () {
        mKeyboardView.setVisibility(View.GONE);
        mKeyboardView.setEnabled(false);
    }

    /**
     * The field keeps the system keyboard hidden; focusing or tapping it shows this keyboard and
     * leaving it hides it.
     */
    public void registerEditText (EditText edittext) {
        edittext.setShowSoftInputOnFocus(false);
        edittext.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) showCustomKeyboard();
                else hideCustomKeyboard();
            }
        });
        // A click shows the keyboard too, because after the hide key the field keeps focus and no
        // focus change would bring it back.
        edittext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showCustomKeyboard();
            }
        });
    }
}
