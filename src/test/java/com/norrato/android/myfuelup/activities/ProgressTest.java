/*
 * Robolectric tests of the My Progress screen. The first test records a day of tracking for today
 * and one for yesterday through MyTrackingActivity. It then reads the TrackerGraph series for each
 * metric button, and the data table for the default range and for a range narrowed to those two
 * days. The second test draws a one-day graph onto a Canvas that records line and point positions
 * instead of painting, to check where an adherence value lands. The values and table helpers
 * flatten graph maps and table rows into strings, so one assertion covers a whole view.
 */
package com.norrato.android.myfuelup.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.widget.Spinner;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.norrato.android.myfuelup.AppFlow;
import com.norrato.android.myfuelup.R;
import com.norrato.android.myfuelup.customcontrols.TrackerGraph;
import com.norrato.android.myfuelup.model.TrackingGraphData;
import com.norrato.android.myfuelup.util.DateUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class ProgressTest {

    @Test
    public void myProgressChartsAndTablesTheTrackedDaysOfTheChosenRange() throws Exception {
        MyFuelActivity myFuel = AppFlow.newUser("progress@example.com");
        myFuel.findViewById(R.id.lblProgress).performClick();
        MyProgress progress = AppFlow.next(myFuel, MyProgress.class);
        progress.findViewById(R.id.btnData).performClick();
        progress.findViewById(R.id.txtTracker).performClick();
        MyTrackingActivity tracking = AppFlow.next(progress, MyTrackingActivity.class);
        TrackingTest.track(tracking, new int[] { 1, 2, 4, 1 }, "80", 1, "20", 3);
        // The second entry goes on yesterday's date, chosen through the date picker, which gives
        // two tracked days.
        Calendar yesterday = Calendar.getInstance();
        yesterday.add(Calendar.DATE, -1);
        tracking.findViewById(R.id.txtDate).performClick();
        TrackingTest.pickDate(yesterday);
        TrackingTest.track(tracking, new int[] { 1, 3, 5, 5 }, "180", 0, "18", 4);

        tracking.findViewById(R.id.lblProgress).performClick();
        progress = AppFlow.next(tracking, MyProgress.class);
        TrackerGraph graph = (TrackerGraph) progress.findViewById(R.id.graph);
        // Each string holds yesterday's value followed by today's, both rounded to tenths by
        // values.
        assertEquals("50.0 75.0", values(graph.getGraphData().getAdherenceValue(), yesterday));
        assertEquals("180.0 176.6", values(graph.getGraphData().getOtherValue(), yesterday));
        ((Spinner) progress.findViewById(R.id.cmbWeight)).setSelection(1);
        // The spinner selection is delivered through the main looper, so the looper is idled
        // before the unit is read; position 1 is the choice that turns isLbs off.
        ShadowLooper.idleMainLooper();
        assertFalse(graph.getGraphData().isLbs());
        progress.findViewById(R.id.btnBodyFat).performClick();
        assertEquals("18.0 20.0", values(graph.getGraphData().getOtherValue(), yesterday));
        // Switching to body fat turns isLbs back on, because the kg choice applies to weight only.
        assertTrue("kg converts weight only", graph.getGraphData().isLbs());
        progress.findViewById(R.id.btnMood).performClick();
        assertEquals("4.0 3.0", values(graph.getGraphData().getOtherValue(), yesterday));

        progress.findViewById(R.id.btnData).performClick();
        // The default range covers seven days, two of them tracked. One day is 1/7 = 14.3%, two
        // days are 28.6%, and the last column, 71.4%, counts the five days with no entry.
        assertEquals("breakfast 28.6% 0% 0% 0% 0% 71.4% | lunch 0% 14.3% 14.3% 0% 0% 71.4% | "
                + "snack 0% 0% 0% 14.3% 14.3% 71.4% | dinner 14.3% 0% 0% 0% 14.3% 71.4% | 62% (C) 2/7 days", table(progress));
        Calendar tomorrow = Calendar.getInstance();
        tomorrow.add(Calendar.DATE, 1);
        progress.findViewById(R.id.txtFromDate).performClick();
        TrackingTest.pickDate(tomorrow);
        // A start date of tomorrow is refused with this message; the next pick, yesterday, narrows
        // the range.
        assertEquals("Start date must be before end date.", AppFlow.message());
        progress.findViewById(R.id.txtFromDate).performClick();
        TrackingTest.pickDate(yesterday);
        // Over two days the same entries give 1/2 = 50% and 2/2 = 100%, and the untracked column
        // drops to 0%.
        assertEquals("breakfast 100% 0% 0% 0% 0% 0% | lunch 0% 50% 50% 0% 0% 0% | "
                + "snack 0% 0% 0% 50% 50% 0% | dinner 50% 0% 0% 0% 50% 0% | 62% (C) 2/2 days", table(progress));
    }

    @Test
    public void anAdherencePointLiesOnItsPercentGridLine() {
        TrackerGraph graph = new TrackerGraph(RuntimeEnvironment.getApplication());
        TrackingGraphData data = new TrackingGraphData();
        data.addDay("d");
        data.addDisplayDay("d");
        data.getAdherenceValue().put("d", 50f);
        graph.setGraphData(data);
        graph.setDrawAdherence(true);
        Resources res = graph.getResources();
        // grid lines 25 pixels apart
        graph.layout(0, 0, 480, (int) res.getDimension(R.dimen.graph_margin_top) + (int) res.getDimension(R.dimen.graph_margin_bottom) + 11 * 25);
        List<Float> lines = new ArrayList<>(), points = new ArrayList<>();
        // The Canvas subclass draws nothing. It records the start y of each line and the y of each
        // point, and the bitmap only gives it a size.
        graph.draw(new Canvas(Bitmap.createBitmap(480, 400, Bitmap.Config.ARGB_8888)) {
            @Override
            public void drawLine(float x0, float y0, float x1, float y1, Paint paint) {
                lines.add(y0);
            }

            @Override
            public void drawPoint(float x, float y, Paint paint) {
                points.add(y);
            }
        });
        // With this layout the sixth recorded line is the 50% grid line. The single point for 50
        // must share its y exactly, since both are compared as Float objects.
        assertEquals("50 % line", lines.get(5), points.get(0));
    }

    /** A day series' values on yesterday and today, rounded to tenths. */
    private static String values(Map<String, Float> series, Calendar yesterday) {
        // Keys are dates written as MM/dd/yyyy, and both days must be present in the series.
        // Rounding multiplies by ten, rounds and divides by 10f, so 176.63 becomes 1766 and then
        // 176.6.
        return Math.round(series.get(DateUtils.formatDate(yesterday.getTime(), "MM/dd/yyyy")) * 10) / 10f + " "
                + Math.round(series.get(DateUtils.formatDate(new Date(), "MM/dd/yyyy")) * 10) / 10f;
    }

    /** The per-meal rows, the overall score and the days recorded. */
    private static String table(MyProgress progress) {
        TableLayout table = (TableLayout) progress.findViewById(R.id.tableData);
        StringBuilder sb = new StringBuilder();
        // Starts at index 1, so the table's first row is left out.
        for (int i = 1; i < table.getChildCount(); i++) {
            TableRow row = (TableRow) table.getChildAt(i);
            for (int j = 0; j < row.getChildCount(); j++) {
                // Cells in a row are joined by spaces and each row ends with " | ", matching the
                // expected strings.
                sb.append(((TextView) row.getChildAt(j)).getText()).append(j < row.getChildCount() - 1 ? " " : " | ");
            }
        }
        // The overall score label and the days-recorded label follow the last row.
        return sb + TrackingTest.text(progress, R.id.lblOverallScore) + " " + TrackingTest.text(progress, R.id.lblDataRecorded);
    }
}
