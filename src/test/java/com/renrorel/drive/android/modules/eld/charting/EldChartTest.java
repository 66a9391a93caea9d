/*
 * Robolectric tests of the driver status chart and its x-axis renderer, built from hand-made
 * events without a server. A chart is laid out at 800 by 200, given view data that maps event
 * types to status rows, and polled until its line data, built off the main thread, has been posted
 * back. The tests check that each record is drawn as separate segments, that null data after real
 * data leaves an empty chart that still draws, that data set before layout gives finite
 * coordinates, and that a grid with one x mark renders.
 */
package com.renrorel.drive.android.modules.eld.charting;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;

import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;
import com.github.mikephil.charting.utils.Transformer;
import com.github.mikephil.charting.utils.ViewPortHandler;
import com.renrorel.drive.modules.eld.data.EldEvent;
import com.renrorel.drive.modules.eld.data.EldEventBuilder;
import com.renrorel.drive.modules.eld.mvp.datas.EldDriverStatusGridViewData;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The driver status chart: record lines, the empty chart after data, and the x grid with one mark. */
@RunWith(RobolectricTestRunner.class)
public class EldChartTest {
    private static final long HOUR = 3600000L;

    /**
     * Events carry only a type and a time, which is all the chart reads here.
     */
    private static EldEvent event(String type, long at) {
        return new EldEventBuilder().setEventType(type).setWhenOccurred(new java.util.Date(at)).build();
    }

    private static EldDriverStatusGridViewData viewData(List<EldEvent> events) {
        Map<String, String> typeNames = new HashMap<>();
        // Begin and intermediate events sit on the "D" row and end events on the "ON" row, among
        // four rows: OFF, SB, D, ON.
        typeNames.put("recordBegin", "D");
        typeNames.put("intermediate", "D");
        typeNames.put("recordEnd", "ON");
        EldDriverStatusGridViewData data = new EldDriverStatusGridViewData(new HashMap<>(), 0L,
                Arrays.asList("OFF", "SB", "D", "ON"), typeNames);
        data.setEldEventList(events);
        data.setStatusIdsToHighlight(Collections.emptyList());
        return data;
    }

    private static EldDriverStatusGridChart chart() {
        EldDriverStatusGridChart chart = new EldDriverStatusGridChart(RuntimeEnvironment.getApplication());
        // The layout gives the chart a viewport to map points into.
        chart.layout(0, 0, 800, 200);
        return chart;
    }

    /** The chart builds off the main thread and renders on it: wait for the line data. */
    private static LineData awaitLines(EldDriverStatusGridChart chart) throws InterruptedException {
        // Up to 100 tries 20 ms apart, about two seconds in all, idling the main looper each time
        // so the posted result is applied.
        for (int i = 0; i < 100 && (chart.getLineData() == null || chart.getLineData().getDataSetCount() == 0); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertNotNull(chart.getLineData());
        return chart.getLineData();
    }

    @Test
    public void eachRecordLineHoldsOnlyItsOwnEvents() throws Exception {
        EldDriverStatusGridChart chart = chart();
        // Three events give two segments; the second record's two events give one.
        List<EldEvent> first = Arrays.asList(event("recordBegin", HOUR), event("intermediate", 2 * HOUR), event("recordEnd", 3 * HOUR));
        List<EldEvent> second = Arrays.asList(event("recordBegin", 4 * HOUR), event("recordEnd", 5 * HOUR));
        List<EldEvent> all = new ArrayList<>(first);
        all.addAll(second);

        chart.setViewDataBoundRecords(viewData(all));
        LineData lines = awaitLines(chart);

        // One two-point set per segment of each record: 2 for the first, 1 for the second.
        assertEquals(3, lines.getDataSetCount());
        Set<Object> firstEvents = new HashSet<>(first);
        for (ILineDataSet set : lines.getDataSets()) {
            // Both ends of a segment must belong to the same record, and the first point must lie
            // left of the second.
            Entry a = set.getEntryForIndex(0), b = set.getEntryForIndex(1);
            assertEquals(firstEvents.contains(a.getData()), firstEvents.contains(b.getData()));
            assertTrue(a.getX() < b.getX());
        }
    }

    @Test
    public void emptyDataAfterDataShowsTheEmptyChart() throws Exception {
        EldDriverStatusGridChart chart = chart();
        chart.setViewData(viewData(Arrays.asList(event("recordBegin", HOUR), event("recordEnd", 2 * HOUR))));
        awaitLines(chart);

        // Null view data after real data must clear the chart, not keep the old lines.
        chart.setViewData(null);

        assertEquals(0, chart.getData().getEntryCount());
        // Drawing the empty chart must complete without throwing.
        chart.draw(new Canvas(Bitmap.createBitmap(800, 200, Bitmap.Config.ARGB_8888)));
    }

    @Test
    public void dataSetBeforeLayoutHasFiniteLines() throws Exception {
        // This chart is never laid out, so it has no size, yet its first point must still have a
        // finite y.
        EldDriverStatusGridChart chart = new EldDriverStatusGridChart(RuntimeEnvironment.getApplication());
        chart.setViewData(viewData(Arrays.asList(event("recordBegin", HOUR), event("recordEnd", 2 * HOUR))));
        assertTrue(Float.isFinite(awaitLines(chart).getDataSetByIndex(0).getEntryForIndex(0).getY()));
    }

    @Test
    public void subGridWithASingleMarkDrawsNothingMore() {
        ViewPortHandler handler = new ViewPortHandler();
        // The viewport is 800 by 200, and the x axis has a single entry at 0.
        handler.setChartDimens(800, 200);
        XAxis axis = new XAxis();
        axis.mEntries = new float[]{0f};
        axis.mEntryCount = 1;
        Transformer transformer = new Transformer(handler);
        // Maps x from 0 across 8.64E07, which is 24 times HOUR, and y across 4.
        transformer.prepareMatrixValuePx(0, 8.64E07F, 4, 0);

        // With one mark there is no space between marks to subdivide; rendering must simply finish
        // without an exception.
        new EldXAxisRenderer(handler, axis, transformer)
                .renderGridLines(new Canvas(Bitmap.createBitmap(800, 200, Bitmap.Config.ARGB_8888)));
    }
}
