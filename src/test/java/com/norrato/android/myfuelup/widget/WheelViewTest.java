/*
 * Robolectric tests of WheelView with an ArrayWheelAdapter cover two things. The first checks that
 * setCurrentItem ignores indexes outside the adapter and that changing listeners fire only when
 * the item really changes. The second lays the wheel out five rows tall and feeds it synthetic
 * touch events, checking that a drag moves by whole rows and that a tap selects the touched row.
 */
package com.norrato.android.myfuelup.widget;

import static org.junit.Assert.assertEquals;

import android.view.MotionEvent;

import com.norrato.android.myfuelup.widget.adapters.ArrayWheelAdapter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class WheelViewTest {

    @Test
    public void listenersHearOnlyRealChangesAndOutOfRangeIndexesAreIgnored() {
        WheelView wheel = new WheelView(RuntimeEnvironment.getApplication());
        wheel.setViewAdapter(new ArrayWheelAdapter<String>(RuntimeEnvironment.getApplication(), new String[] { "a", "b", "c" }));
        final List<String> events = new ArrayList<String>();
        wheel.addChangingListener(new OnWheelChangedListener() {
            @Override
            public void onChanged(WheelView changed, int oldValue, int newValue) {
                // Recording getCurrentItem as well shows that the new item is already set when
                // listeners run.
                events.add(oldValue + ">" + newValue + "@" + changed.getCurrentItem());
            }
        });
        // Item 0 is already current, so no event fires; 2 fires "0>2". Then 3 and -1 fall outside
        // 0..2 and are ignored, leaving 2.
        wheel.setCurrentItem(0);
        wheel.setCurrentItem(2);
        wheel.setCurrentItem(3);
        wheel.setCurrentItem(-1);
        assertEquals(2, wheel.getCurrentItem());
        assertEquals("[0>2@2]", events.toString());

        // With no items, setting 0 leaves getCurrentItem at 0 and adds no event, so the listener
        // still holds one entry.
        wheel.setViewAdapter(new ArrayWheelAdapter<String>(RuntimeEnvironment.getApplication(), new String[0]));
        wheel.setCurrentItem(0);
        assertEquals(0, wheel.getCurrentItem());
        assertEquals(1, events.size());
    }

    @Test
    public void aDragTurnsTheWheelByWholeRowsAndATapSelectsTheTouchedRow() {
        WheelView wheel = new WheelView(RuntimeEnvironment.getApplication());
        ArrayWheelAdapter<String> adapter = new ArrayWheelAdapter<String>(RuntimeEnvironment.getApplication(),
                new String[] { "a", "b", "c", "d" });
        wheel.setViewAdapter(adapter);
        // A row is taken as twice the adapter's text size, and middle is 2.5 rows down. For
        // example, 24 px text gives 48 px rows and a middle at 120. The layout below makes the
        // wheel exactly five rows tall.
        float row = adapter.getTextSizePx() * 2, middle = row * 5 / 2;
        wheel.layout(0, 0, 200, (int) (row * 5));

        touch(wheel, MotionEvent.ACTION_DOWN, middle);
        // Dragging up 1.1 rows turns the wheel one whole row, to item 1; the extra 0.1 row is
        // dropped.
        touch(wheel, MotionEvent.ACTION_MOVE, middle - 1.1f * row);
        touch(wheel, MotionEvent.ACTION_UP, middle - 1.1f * row);
        assertEquals(1, wheel.getCurrentItem());

        // A down and up one row below the middle, with no move between them, selects the next
        // item, 1 to 2.
        touch(wheel, MotionEvent.ACTION_DOWN, middle + row);
        touch(wheel, MotionEvent.ACTION_UP, middle + row);
        assertEquals(2, wheel.getCurrentItem());
    }

    /**
     * Down time, event time, x and meta state are all zero; only the action and y matter to these
     * tests.
     */
    private static void touch(WheelView wheel, int action, float y) {
        wheel.onTouchEvent(MotionEvent.obtain(0, 0, action, 0, y, 0));
    }
}
