/*
 * Drives SideslipListView with synthetic touches and reads each row's state from the left margin
 * of its first child: minus the menu width when the menu shows, 0 when closed. setUp lays out
 * three rows, each a full-width text beside a 200-pixel menu; swipe and press send one down, one
 * move and one up at a given height. The tests cover opening, closing, a short-swipe threshold,
 * one open row at a time and swipes not counting as clicks.
 */
package com.solrira.alpha.view;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SideslipListViewTest {
    private static final int MENU_WIDTH = 200;
    private SideslipListView list;

    @Before
    public void setUp() {
        // The README's example.
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        list = new SideslipListView(activity);
        list.setAdapter(new ArrayAdapter<String>(activity, 0, List.of("first", "second", "third")) {
            @Override
            public View getView(int position, View row, ViewGroup parent) {
                if (row == null) {
                    LinearLayout layout = new LinearLayout(getContext());
                    // The full-width text pushes the menu past the right edge, so the menu shows
                    // only while the text's left margin is negative.
                    layout.addView(new TextView(getContext()), new LinearLayout.LayoutParams(
                            ViewGroup.LayoutParams.MATCH_PARENT, 120));
                    TextView menu = new TextView(getContext());
                    menu.setText("Delete");
                    layout.addView(menu, new LinearLayout.LayoutParams(MENU_WIDTH, 120));
                    row = layout;
                }
                ((TextView) ((ViewGroup) row).getChildAt(0)).setText(getItem(position));
                return row;
            }
        });
        activity.setContentView(list);
        // Lets layout run so the list has child rows to touch.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void swipe(int row, int fromX, int toX) {
        // 60 pixels below the top is mid-row for the 120-high rows.
        press(list.getChildAt(row).getTop() + 60, fromX, toX);
    }

    private void press(int y, int fromX, int toX) {
        // A single move, so the swipe distance is toX minus fromX: 300 to 150 is 150 pixels left.
        for (MotionEvent event : new MotionEvent[] {
                MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, fromX, y, 0),
                MotionEvent.obtain(0, 10, MotionEvent.ACTION_MOVE, toX, y, 0),
                MotionEvent.obtain(0, 20, MotionEvent.ACTION_UP, toX, y, 0)}) {
            list.dispatchTouchEvent(event);
        }
    }

    private int margin(int row) {
        return ((LinearLayout.LayoutParams) ((ViewGroup) list.getChildAt(row)).getChildAt(0).getLayoutParams()).leftMargin;
    }

    @Test
    public void swipeLeftOpensTheMenuAndSwipeRightOrCloseMenuClosesIt() {
        swipe(0, 300, 150);
        assertEquals(-MENU_WIDTH, margin(0));
        swipe(0, 100, 300);
        assertEquals(0, margin(0));
        // A 250-pixel swipe still stops at the menu width.
        swipe(0, 300, 50);
        assertEquals(-MENU_WIDTH, margin(0));
        list.closeMenu();
        assertEquals(0, margin(0));
    }

    @Test
    public void shortSwipeSnapsBackAndPressOnAnotherRowClosesTheOpenOne() {
        // A 50-pixel swipe snaps back while 150 opens, so the threshold lies between them.
        swipe(1, 300, 250);
        assertEquals(0, margin(1));
        swipe(1, 300, 150);
        assertEquals(-MENU_WIDTH, margin(1));
        // A still press on row 2 closes open row 1 and leaves row 2 shut.
        swipe(2, 100, 100);
        assertEquals(0, margin(1));
        assertEquals(0, margin(2));
    }

    @Test
    public void swipeIsNoClickAndAPressBelowTheRowsIsIgnored() {
        List<Integer> clicked = new ArrayList<>();
        list.setOnItemClickListener((parent, view, position, id) -> clicked.add(position));
        // Below the last row no row is hit, so this swipe changes and clicks nothing.
        press(list.getChildAt(2).getBottom() + 100, 300, 150);
        swipe(1, 300, 150);
        // A second of idling lets any posted click run before the check.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(List.of(), clicked);
        swipe(0, 100, 100);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(List.of(0), clicked);
    }
}
