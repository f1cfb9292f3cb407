package com.norrato.android.myfuelup.widget;

import static org.junit.Assert.assertEquals;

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
                events.add(oldValue + ">" + newValue + "@" + changed.getCurrentItem());
            }
        });
        wheel.setCurrentItem(0);
        wheel.setCurrentItem(2);
        wheel.setCurrentItem(3);
        wheel.setCurrentItem(-1);
        assertEquals(2, wheel.getCurrentItem());
        assertEquals("[0>2@2]", events.toString());

        wheel.setViewAdapter(new ArrayWheelAdapter<String>(RuntimeEnvironment.getApplication(), new String[0]));
        wheel.setCurrentItem(0);
        assertEquals(0, wheel.getCurrentItem());
        assertEquals(1, events.size());
    }
}
