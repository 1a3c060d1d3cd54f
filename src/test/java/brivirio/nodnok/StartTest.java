/*
 * Helpers shared by the Robolectric tests, plus tests of what MainActivity shows at start. start
 * writes the theme, the keyboard choice and the row values into the "pref" file and then creates,
 * starts and resumes the activity, so each test's setup is only stored preferences. field reaches
 * a row's input, and tap presses a custom key by its label.
 */
package brivirio.nodnok;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.drawable.ColorDrawable;
import android.inputmethodservice.Keyboard;
import android.inputmethodservice.KeyboardView;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    /**
     * Values become countOfEditText and et0, et1 and so on; start(3, 1, "12", "", "30") writes a
     * count of 3 and et1 as an empty string. Keys with higher indices from an earlier call in the
     * same test are not removed.
     */
    static MainActivity start(int theme, int keyboard, String... values) {
        SharedPreferences.Editor ed = RuntimeEnvironment.getApplication()
                .getSharedPreferences("pref", Context.MODE_PRIVATE).edit()
                .putInt("notheme", theme).putInt("nokeyb", keyboard).putInt("countOfEditText", values.length);
        for (int i = 0; i < values.length; i++) ed.putString("et" + i, values[i]);
        // commit writes synchronously, so the activity built next reads the new values.
        ed.commit();
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    static EditText field(MainActivity activity, int row) {
        return ((ViewGroup) activity.findViewById(R.id.ll_edittextcontainer)).getChildAt(row).findViewById(R.id.et_ed_textviewline);
    }

    /**
     * Sends a down and, 50 ms later, an up at the key's centre so the view reports one key press;
     * a key at x 0 with width 100 is hit at x 50. The first matching label wins, and a missing one
     * fails the test.
     */
    static void tap(KeyboardView keyboardView, String label) {
        for (Keyboard.Key key : keyboardView.getKeyboard().getKeys()) {
            if (label.equals(key.label.toString())) {
                long t = SystemClock.uptimeMillis();
                float x = key.x + key.width / 2f, y = key.y + key.height / 2f;
                keyboardView.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
                keyboardView.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
                return;
            }
        }
        throw new AssertionError("no key " + label);
    }

    @Test
    public void startsInStoredThemeWithStoredRows() {
        MainActivity activity = start(3, 1, "12", "", "30");
        // Theme 3 gives the first bar colour in SettingsTest's table, and an empty stored value
        // still makes its own row.
        assertEquals(0xFF01579B, ((ColorDrawable) activity.findViewById(R.id.ll_bkg_acbar).getBackground()).getColor());
        ViewGroup rows = activity.findViewById(R.id.ll_edittextcontainer);
        assertEquals(3, rows.getChildCount());
        assertEquals("12", field(activity, 0).getText().toString());
        assertEquals("", field(activity, 1).getText().toString());
        assertEquals("30", field(activity, 2).getText().toString());
        assertEquals("3", ((TextView) rows.getChildAt(2).findViewById(R.id.tv_ed_textviewline)).getText().toString());
    }

    @Test
    public void customKeysTypeEraseAndHide() {
        MainActivity activity = start(1, 1, "", "");
        EditText field = field(activity, 1);
        KeyboardView keyboardView = activity.findViewById(R.id.keyboardview);
        assertEquals(View.GONE, keyboardView.getVisibility());
        field.requestFocus();
        // Focus alone shows the custom keyboard, and the field no longer asks for the system one.
        assertEquals(View.VISIBLE, keyboardView.getVisibility());
        assertFalse(field.getShowSoftInputOnFocus());
        tap(keyboardView, "4");
        tap(keyboardView, "2");
        tap(keyboardView, "7");
        assertEquals("427", field.getText().toString());
        // The cursor sits after the last typed digit, so DEL removes the 7.
        tap(keyboardView, "DEL");
        assertEquals("42", field.getText().toString());
        tap(keyboardView, "HIDE");
        assertEquals(View.GONE, keyboardView.getVisibility());
    }

    @Test
    public void systemKeyboardChoiceLeavesFieldAlone() {
        // Keyboard choice 4 leaves the field's system soft input on and keeps the custom view
        // hidden even with focus.
        MainActivity activity = start(1, 4, "");
        EditText field = field(activity, 0);
        field.requestFocus();
        assertTrue(field.getShowSoftInputOnFocus());
        assertEquals(View.GONE, activity.findViewById(R.id.keyboardview).getVisibility());
    }
}
