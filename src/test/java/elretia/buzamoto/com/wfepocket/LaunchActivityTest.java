/*
 * Robolectric tests that drive LaunchActivity through its views against the bundled data: list
 * rows, search narrowing, the autocomplete field's threshold and filter, the detail dialog across
 * recreation and dismissal, the mail chooser, and EditTextTrigger's key handling. The helpers
 * force a measure and layout so the RecyclerView creates rows, and idle the main looper so posted
 * work runs before the asserts. idle and text are static so BottleFragmentDownloadTest can reuse
 * them.
 */
package elretia.buzamoto.com.wfepocket;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.TextView;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class LaunchActivityTest {
    private ActivityController<LaunchActivity> controller;
    private LaunchActivity activity;
    private RecyclerView list;

    @Before
    public void start() {
        // The controller is kept so a test can call recreate() to simulate rotation.
        controller = Robolectric.buildActivity(LaunchActivity.class).setup();
        activity = controller.get();
        list = (RecyclerView) activity.findViewById(R.id.bottle_list);
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    /**
     * Robolectric creates no RecyclerView children until the view is measured and laid out;
     * position is a child index, so it matches the adapter position only while the list is
     * unscrolled.
     */
    private View row(int position) {
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 800);
        return list.getChildAt(position);
    }

    private List<String> shown() {
        // Called only for the layout side effect, so that getChildCount sees the current rows.
        row(0);
        List<String> shown = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            shown.add(text(list.getChildAt(i), R.id.inline_bottle_number));
        }
        return shown;
    }

    private List<String> search(String text) {
        ((TextView) activity.findViewById(R.id.search)).setText(text);
        idle();
        return shown();
    }

    private View openDetail(int position) {
        row(position).performClick();
        idle();
        return activity.getFragmentManager().findFragmentByTag("detail").getView();
    }

    @Test
    public void listsEveryBundledBarrel() {
        assertEquals(Arrays.asList("1001", "1002", "1003", "2004", "2005"), shown());
        View first = row(0);
        assertEquals("Corner Cellar", text(first, R.id.inline_buyer));
        // Row 0 shows the bottle count and the camera icon; row 1 checks the variant without the
        // count part and with the icon hidden.
        assertEquals("12 years /114.2pf /240 bottles", text(first, R.id.inline_bottleinfo));
        assertEquals(View.VISIBLE, first.findViewById(R.id.minicamera).getVisibility());
        assertEquals("10 years /96.4pf", text(row(1), R.id.inline_bottleinfo));
        assertEquals(View.GONE, row(1).findViewById(R.id.minicamera).getVisibility());
        // Barrel 2004 shows "No Name", the value Entry gives an empty buyer.
        assertEquals("No Name", text(row(3), R.id.inline_buyer));
    }

    @Test
    public void searchTriesBarrelNumberThenBuyerThenBottleNameThenProof() {
        // "100" matches the first three barrel numbers, and capitalised "Liquor" still matches
        // buyers.
        assertEquals(Arrays.asList("1001", "1002", "1003"), search("100"));
        assertEquals(Arrays.asList("1002", "2005"), search("Liquor"));
        assertEquals(Arrays.asList("2004"), search("midnight"));
        // "9" starts no barrel number, buyer or bottle name, and only 1002's proof, 96.4, begins
        // with it.
        assertEquals(Arrays.asList("1002"), search("9"));
        assertEquals(new ArrayList<String>(), search("zzz"));
        // An empty query brings back all five barrels.
        assertEquals(5, search("").size());
    }

    @Test
    public void autocompleteNeedsThresholdAndAtSignAndFiltersBarrelNumbers() throws Exception {
        AutocompleteInputView field = (AutocompleteInputView) activity.findViewById(R.id.search);
        // A negative threshold is clamped to 0, yet "1001" still fails because it has no '@'. With
        // the threshold at 5, "10@" fails on length (3 characters) and "1001@" passes on both
        // tests.
        field.setThreshold(-2);
        assertEquals(0, field.getThreshold());
        field.setText("1001");
        assertFalse(field.enoughToFilter());
        field.setThreshold(5);
        field.setText("10@");
        assertFalse(field.enoughToFilter());
        field.setText("1001@");
        assertTrue(field.enoughToFilter());

        BottleCompleteAdapter adapter = (BottleCompleteAdapter) field.getAdapter();
        assertEquals(1, filter(adapter, "2004"));
        View row = adapter.getView(0, null, list);
        assertEquals("No Name", text(row, R.id.inline_buyer));
        assertEquals("8 years /108pf /300 bottles", text(row, R.id.inline_bottleinfo));
        assertEquals(View.GONE, row.findViewById(R.id.minicamera).getVisibility());
        // The autocomplete filter matches barrel numbers only, so "9" finds nothing here even
        // though the list search found 1002 by its proof.
        assertEquals(0, filter(adapter, "9"));

        // Robolectric publishes each pass at once; on a device a pass's results reach the UI thread
        // later, maybe after the next pass ran.
        Filter filter = adapter.getFilter();
        // getDeclaredMethod finds only methods declared on the filter's own class, so
        // performFiltering and publishResults must be overridden there; reflection is needed
        // because both are protected.
        Method perform = filter.getClass().getDeclaredMethod("performFiltering", CharSequence.class);
        Object first = perform.invoke(filter, "10");
        perform.invoke(filter, "20");
        // The older pass for "10" is published after the pass for "20" ran, and the result must
        // still show its own three barrels, starting with 1001.
        filter.getClass().getDeclaredMethod("publishResults", CharSequence.class, first.getClass())
                .invoke(filter, "10", first);
        assertEquals(3, adapter.getCount());
        assertEquals("1001", adapter.getItem(0));
    }

    /**
     * Waits up to 500 times 10 ms, about 5 seconds, for the FilterListener callback, idling so the
     * posted publish step runs; on a timeout it returns whatever count the adapter has.
     */
    private static int filter(BottleCompleteAdapter adapter, String constraint) throws Exception {
        // A one-element array lets the lambda set the flag, because captured locals must be
        // effectively final.
        final boolean[] done = {false};
        adapter.getFilter().filter(constraint, count -> done[0] = true);
        for (int i = 0; i < 500 && !done[0]; i++) {
            Thread.sleep(10);
            idle();
        }
        return adapter.getCount();
    }

    @Test
    public void tappingRowShowsDetailAndDismissClosesIt() {
        View detail = openDetail(2);
        assertEquals("1003", text(detail, R.id.detail_bottle_num));
        // Barrel 1003 has no bottle name, so the field is hidden; compare 1002, which shows "River
        // Bend".
        assertEquals(View.GONE, detail.findViewById(R.id.detail_bottle_name).getVisibility());
        assertEquals("Oak and Ash Club", text(detail, R.id.detail_bottle_source));
        assertEquals("15 years / 121pf / 180 bottles / Floor 7", text(detail, R.id.detail_bottle_info));

        // Rotating recreates the dialog, which must show the same barrel.
        activity = controller.recreate().get();
        idle();
        detail = activity.getFragmentManager().findFragmentByTag("detail").getView();
        assertEquals("1003", text(detail, R.id.detail_bottle_num));

        detail.findViewById(R.id.dismiss).performClick();
        idle();
        assertNull(activity.getFragmentManager().findFragmentByTag("detail"));
    }

    @Test
    public void sendButtonOfPhotolessDetailStartsMailChooser() {
        View detail = openDetail(1);
        assertEquals("River Bend", text(detail, R.id.detail_bottle_name));
        detail.findViewById(R.id.send_button).performClick();

        // Robolectric records the started intent instead of launching it, so the chooser and its
        // wrapped mail intent can be inspected.
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        // The body is four blank lines and then a summary line; unlike the list row, it writes
        // "96.4 proof" rather than "pf".
        assertEquals("\n\n\n\nBarrel 1002 / River Bend / 10 years / 96.4 proof",
                mail.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void editTextTriggerLeavesBackWhileKeyboardIsDownAndDispatchesOtherKeys() {
        // The field is added under the content view so that requestFocus can give it focus.
        EditTextTrigger field = new EditTextTrigger(activity);
        ((ViewGroup) activity.findViewById(android.R.id.content)).addView(field);
        field.requestFocus();
        // Returning false leaves BACK unconsumed by the field, so it goes on to the activity.
        assertFalse(field.onKeyPreIme(KeyEvent.KEYCODE_BACK,
                new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        assertTrue(field.onKeyPreIme(KeyEvent.KEYCODE_A,
                new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_A)));
        // A true return together with the typed "a" shows that the field handled the key itself.
        assertEquals("a", field.getText().toString());
    }
}
