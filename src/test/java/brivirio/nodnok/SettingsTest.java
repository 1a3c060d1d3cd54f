/*
 * Robolectric tests of the settings drawer and of Back handling in MainActivity. Choices are made
 * on the theme and keyboard radio groups and checked only after the drawer closes, by reading
 * notheme and nokeyb from the same "pref" file StartTest.start writes. A new theme, or a switch to
 * or from the system keyboard, finishes the activity and starts a fresh MainActivity, while moving
 * between custom layouts swaps keys in place. settle moves the drawer by hand because nothing
 * draws here.
 */
package brivirio.nodnok;

import static brivirio.nodnok.StartTest.field;
import static brivirio.nodnok.StartTest.start;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.drawable.ColorDrawable;
import android.inputmethodservice.KeyboardView;
import android.os.Looper;
import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;
import android.view.View;
import android.widget.RadioGroup;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    MainActivity activity;
    SharedPreferences prefs = RuntimeEnvironment.getApplication().getSharedPreferences("pref", Context.MODE_PRIVATE);

    DrawerLayout drawer() {
        return activity.findViewById(R.id.drawer_layout);
    }

    // The drawer only moves in computeScroll, which nothing calls when nothing draws.
    void settle() {
        // A second of looper time lets any delayed steps the drawer posted run before it is
        // scrolled.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        drawer().computeScroll();
        drawer().computeScroll();
        shadowOf(Looper.getMainLooper()).idle();
    }

    void openSettings() {
        activity.findViewById(R.id.ib_settings).performClick();
        settle();
    }

    /**
     * Both groups are set while the drawer is open, and their effect is only checked once it has
     * closed again.
     */
    void choose(int themeButton, int keyboardButton) {
        openSettings();
        ((RadioGroup) activity.findViewById(R.id.rg_themes)).check(themeButton);
        ((RadioGroup) activity.findViewById(R.id.rg_keyb)).check(keyboardButton);
        drawer().closeDrawer(Gravity.END);
        settle();
    }

    int barColor() {
        return ((ColorDrawable) activity.findViewById(R.id.ll_bkg_acbar).getBackground()).getColor();
    }

    @Test
    public void drawerShowsChoicesAndNewThemeRestarts() {
        activity = start(9, 2, "");
        openSettings();
        assertTrue(drawer().isDrawerOpen(Gravity.END));
        assertEquals(R.id.radioButton9, ((RadioGroup) activity.findViewById(R.id.rg_themes)).getCheckedRadioButtonId());
        assertEquals(R.id.rb_keyb2, ((RadioGroup) activity.findViewById(R.id.rg_keyb)).getCheckedRadioButtonId());
        ((RadioGroup) activity.findViewById(R.id.rg_themes)).check(R.id.radioButton10);
        // Back with the drawer open closes it, and that close saves theme 10 and restarts the
        // activity.
        activity.onBackPressed();
        settle();
        assertFalse(drawer().isDrawerOpen(Gravity.END));
        assertEquals(10, prefs.getInt("notheme", 0));
        assertTrue(activity.isFinishing());
        assertEquals(MainActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        // Robolectric records the next activity without launching it, so the new one is built here
        // and reads the saved theme; its bar colour matches theme 10 in the table below.
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertEquals(0xFF3E2723, barColor());
    }

    @Test
    public void eachThemeCodeGivesItsOwnStyle() {
        // Indexed by theme minus 3, so themes 3 to 10 map onto the eight colours; theme 5, for
        // example, expects index 2.
        int[] primaryDark = {0xFF01579B, 0xFF33691E, 0xFF880E4F, 0xFFB26A00, 0xFFB34700, 0xFF212121, 0xFF1A237E, 0xFF3E2723};
        for (int theme = 3; theme <= 10; theme++) {
            activity = start(theme, 1, "");
            assertEquals(primaryDark[theme - 3], barColor());
        }
        activity = start(2, 1, "");
        // Theme 2 is checked by the background of the first input row, the field's parent, rather
        // than by the bar.
        assertEquals(0xFFCFD8DC, ((ColorDrawable) ((View) field(activity, 0).getParent()).getBackground()).getColor());
    }

    @Test
    public void keyboardChoiceSwapsOrRestarts() {
        activity = start(1, 1, "");
        // Keeping theme 1 and moving only between custom layouts saves 2 and swaps keys without a
        // restart; layout 2's first key is labelled "7".
        choose(R.id.radioButton, R.id.rb_keyb2);
        assertFalse(activity.isFinishing());
        assertEquals(2, prefs.getInt("nokeyb", 0));
        assertEquals("7", ((KeyboardView) activity.findViewById(R.id.keyboardview)).getKeyboard().getKeys().get(0).label);
        // Switching to the system keyboard stores 4 and restarts, and so does switching back from
        // it to custom layout 3.
        choose(R.id.radioButton, R.id.rb_keybsys);
        assertTrue(activity.isFinishing());
        assertEquals(4, prefs.getInt("nokeyb", 0));
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        choose(R.id.radioButton, R.id.rb_keyb3);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void themeAndKeyboardChangeTogetherRestartOnce() {
        activity = start(1, 1, "");
        choose(R.id.radioButton2, R.id.rb_keybsys);
        assertTrue(activity.isFinishing());
        assertNotNull(shadowOf(activity).getNextStartedActivity());
        // getNextStartedActivity removes what it returns, so a null second call shows that only
        // one restart was started.
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void backClosesKeyboardThenResultThenAsksBeforeExit() throws InterruptedException {
        PausedExecutorService executor = new PausedExecutorService();
        ShadowPausedAsyncTask.overrideExecutor(executor);
        activity = start(1, 1, "12", "18");
        // Focusing the field shows the custom keyboard, so the first Back only hides it.
        field(activity, 0).requestFocus();
        activity.onBackPressed();
        assertEquals(View.GONE, activity.findViewById(R.id.keyboardview).getVisibility());
        MainScreenTest.calculate(activity, executor);
        // From the results, Back returns to the input rows with their values and keeps the
        // activity open.
        activity.onBackPressed();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.ib_calculate).getVisibility());
        assertEquals("18", field(activity, 1).getText().toString());
        assertFalse(activity.isFinishing());
        // A Back within 2 s of the start exits at once, so the wait comes first.
        Thread.sleep(2100);
        activity.onBackPressed();
        // The first Back on the input screen only warns with a toast; a second one inside the
        // window exits.
        assertEquals(activity.getString(R.string.txt_press_again), ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }
}
