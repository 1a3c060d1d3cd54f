/*
 * Robolectric tests of the main screen: adding and deleting number rows, running the calculation
 * and returning from it, and rejecting text that is not a number. Each test seeds stored
 * preferences through StartTest.start and then clicks the activity's buttons. setUp installs a
 * paused executor before any activity starts, so AsyncTask background work waits for
 * executor.runAll and a test can check the screen while a calculation is pending.
 */
package brivirio.nodnok;

import static brivirio.nodnok.StartTest.field;
import static brivirio.nodnok.StartTest.start;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Looper;
import android.text.Spanned;
import android.text.style.SuperscriptSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {

    MainActivity activity;
    PausedExecutorService executor;

    @Before
    public void setUp() {
        executor = new PausedExecutorService();
        ShadowPausedAsyncTask.overrideExecutor(executor);
    }

    /**
     * Order matters: the click queues the task, runAll runs its background part, and idling the
     * main looper then runs the result step posted back to it, which would otherwise not have run
     * yet.
     */
    static void calculate(MainActivity activity, PausedExecutorService executor) {
        activity.findViewById(R.id.ib_calculate).performClick();
        executor.runAll();
        shadowOf(Looper.getMainLooper()).idle();
    }

    ViewGroup rows() {
        return activity.findViewById(R.id.ll_edittextcontainer);
    }

    String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    /**
     * Takes the row list inside the first child of the main container and returns row i, which the
     * tests treat as the result for the i-th input number.
     */
    View result(int i) {
        return ((ViewGroup) ((ViewGroup) activity.findViewById(R.id.ll_main_container)).getChildAt(0)
                .findViewById(R.id.ll_edittextcontainer)).getChildAt(i);
    }

    void clickDelete(int row) {
        rows().getChildAt(row).findViewById(R.id.ib_ed_textviewline).performClick();
        // Advancing the main looper clock by one second lets work the delete click posted with a
        // delay run before the checks.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    @Test
    public void addKeepsTypedValues() {
        activity = start(1, 1, "12", "");
        field(activity, 1).setText("18");
        activity.findViewById(R.id.ib_add).performClick();
        // Two stored rows plus the added one give three; labels count from 1, so the new row reads
        // "3".
        assertEquals(3, rows().getChildCount());
        assertEquals("18", field(activity, 1).getText().toString());
        assertEquals("3", text(rows().getChildAt(2), R.id.tv_ed_textviewline));
        field(activity, 0).setText("12345678901234567890");
        activity.findViewById(R.id.ib_add).performClick();
        assertEquals(4, rows().getChildCount());
        assertEquals("12345678901234567890", field(activity, 0).getText().toString());
        assertEquals("18", field(activity, 1).getText().toString());
    }

    @Test
    public void deleteRemovesRowAndShiftsValues() {
        activity = start(1, 1, "12", "18", "30");
        // Deleting the middle of 12, 18, 30 leaves 12, 30 with row 2 relabelled; the stored count
        // drops to two and the freed slot et2 is kept as an empty string.
        clickDelete(1);
        assertEquals(2, rows().getChildCount());
        assertEquals("30", field(activity, 1).getText().toString());
        assertEquals("2", text(rows().getChildAt(1), R.id.tv_ed_textviewline));
        SharedPreferences prefs = RuntimeEnvironment.getApplication().getSharedPreferences("pref", Context.MODE_PRIVATE);
        assertEquals(2, prefs.getInt("countOfEditText", 0));
        assertEquals("30", prefs.getString("et1", null));
        assertEquals("", prefs.getString("et2", null));
    }

    @Test
    public void calculateShowsGcdLcmAndFactors() {
        activity = start(1, 1, "12", "18", "30");
        activity.findViewById(R.id.ib_calculate).performClick();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.progressBar).getVisibility());
        executor.runAll();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.progressBar).getVisibility());
        // gcd(12, 18, 30) is 6, and the lcm is 180 because 180 = 2 squared times 3 squared times 5
        // is the smallest number all three divide.
        assertEquals("6", text(R.id.tv_nod));
        assertEquals("180", text(R.id.tv_nok));
        assertEquals(View.VISIBLE, result(2).getVisibility());
        // 12 is divided down through 12, 6, 3, 1 by the factors 2, 2, 3; in the chain "12 = 22 *
        // 3" the second 2 is a superscript exponent starting at index 6, so it reads 2 squared
        // times 3.
        assertEquals("12\n6\n3\n1", text(result(0), R.id.tv_main_chislo).trim());
        assertEquals("2\n2\n3", text(result(0), R.id.tv_mnozh).trim());
        assertEquals("12 = 22 * 3", text(result(0), R.id.tv_cepochka));
        Spanned chain = (Spanned) ((TextView) result(0).findViewById(R.id.tv_cepochka)).getText();
        SuperscriptSpan power = chain.getSpans(0, chain.length(), SuperscriptSpan.class)[0];
        assertEquals(6, chain.getSpanStart(power));
    }

    @Test
    public void returnBringsRowsBack() {
        activity = start(1, 1, "12", "18");
        calculate(activity, executor);
        activity.findViewById(R.id.ib_return).performClick();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.ib_calculate).getVisibility());
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.ib_return).getVisibility());
        assertEquals("", text(R.id.tv_nod));
        assertEquals(2, rows().getChildCount());
        assertEquals("18", field(activity, 1).getText().toString());
    }

    @Test
    public void zeroAndPrimeFollowTheRules() {
        activity = start(1, 1, "0", "7");
        calculate(activity, executor);
        // gcd(0, 7) is 7 since every number divides 0, and any lcm with 0 is 0; zero gets an empty
        // chain, while a prime's chain is just itself.
        assertEquals("7", text(R.id.tv_nod));
        assertEquals("0", text(R.id.tv_nok));
        assertEquals("", text(result(0), R.id.tv_cepochka));
        assertEquals("7 = 7", text(result(1), R.id.tv_cepochka));
        assertEquals("7", text(result(1), R.id.tv_mnozh).trim());
    }

    @Test
    public void rowCountStaysBetweenOneAndTen() {
        // Ten rows is the most, so another add leaves ten; one is the least, so deleting the only
        // row keeps it and its value.
        activity = start(1, 1, "1", "2", "3", "4", "5", "6", "7", "8", "9", "10");
        activity.findViewById(R.id.ib_add).performClick();
        assertEquals(10, rows().getChildCount());
        activity = start(1, 1, "5");
        clickDelete(0);
        assertEquals(1, rows().getChildCount());
        assertEquals("5", field(activity, 0).getText().toString());
    }

    @Test
    public void textThatIsNoNumberLeavesInputScreen() {
        // "1x" is not a number, so the calculation keeps the input screen: no result, no return
        // button, both rows still there.
        activity = start(1, 4, "12", "");
        field(activity, 1).setText("1x");
        calculate(activity, executor);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.ib_calculate).getVisibility());
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.ib_return).getVisibility());
        assertEquals(2, rows().getChildCount());
        assertEquals("", text(R.id.tv_nod));
    }
}
