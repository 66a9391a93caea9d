/*
 * Draws status events for one day as stepped lines on a combined chart. The x axis spans the day
 * in milliseconds and the y axis holds one row per status. Each setter stores its view data,
 * builds entry lists on the io scheduler and, back on the ui scheduler, stores them in entryValues
 * or entryValuesSecond and calls render. render runs setup, which rebuilds the chart settings,
 * axes, line data sets, renderer and right-axis totals in a fixed order; entries from the second
 * view data are drawn first in colorSecond, behind the main lines. Null or empty input goes
 * through renderForNoData instead. Building a full day also adds the running time of the last
 * status to the view data's status durations.
 */
package com.renrorel.drive.android.modules.eld.charting;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;

import com.renrorel.drive.R;
import com.renrorel.drive.android.DriveApplication;
import com.renrorel.drive.lib.helper.CollectionHelper;
import com.renrorel.drive.lib.helper.ConditionnalBuffer;
import com.renrorel.drive.modules.eld.data.EldEvent;
import com.renrorel.drive.modules.eld.mvp.datas.EldDriverStatusGridViewData;
import com.renrorel.drive.modules.system.SchedulerProvider;
import com.github.mikephil.charting.charts.CombinedChart;
import com.github.mikephil.charting.components.AxisBase;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.CombinedData;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.renderer.CombinedChartRenderer;
import com.github.mikephil.charting.utils.ColorTemplate;
import com.github.mikephil.charting.utils.ViewPortHandler;
import com.norlebex.drive.lib.helpers.ActivityHelper;
import com.norlebex.drive.lib.helpers.DateHelper;
import com.norlebex.drive.lib.lambda.Func1;

import io.reactivex.Observable;
import io.reactivex.Single;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class EldDriverStatusGridChart extends CombinedChart {

    private static final Logger log = LoggerFactory.getLogger(EldDriverStatusGridChart.class);

    /**
     * Total of horizontal lines.
     */
    private static final int NUM_ROW = 4;

    /**
     * Width of the horizontal status lines.
     */
    private static final float WIDTH_HORIZONTAL_LINE = 20.0F;

    private static final float GRID_LINE_WIDTH = 1f;
    private static final float LEFT_AXIS_XOFFS = 10F;
    private static final float LEFT_AXIS_YOFFS = -20F;
    private static final float LEFT_AXIS_MAX = 4F;
    private static final float LEFT_AXIS_SPACETOP = 20F;
    private static final float LEFT_AXIS_TEXTSIZE = 16F;

    private static final float TOP_AXIS_TEXT_SIZE = 12F;
    /**
     * With the count forced over the range 0 to 86,400,000 ms, 25 labels fall every 3,600,000 ms,
     * one per hour from hour 0 through hour 24.
     */
    private static final int TOTAL_LABEL_COUNT = 25;

    /**
     * Hour values whose labels are replaced by the midnight and noon strings instead of a number.
     */
    private static final int TOP_AXIS_TEXT_FIRST = 0;
    private static final int TOP_AXIS_TEXT_MIDDLE = 12;
    private static final int TOP_AXIS_TEXT_LAST = 24;

    /**
     * Base y offset that puts a line halfway into its row; calculateEntryYOffset subtracts half
     * the line thickness, in row units, from it.
     */
    private static final float HORIZONTAL_LINE_OFF_SET = 0.5F;

    private static final int COLOR_HIGHLIGHT = Color.YELLOW;

    public int colorFirst = Color.GREEN;
    public int colorSecond = 0xFFFF9900;

    /**
     * One entry list per drawn line: the full-day build yields a single list, the record build one
     * list per record group.
     */
    private List<List<Entry>> entryValues = new ArrayList<>();
    private List<List<Entry>> entryValuesSecond = new ArrayList<>();

    /**
     * Also read by setup for the row labels, the per-status totals and the status ids to
     * highlight, so it must be non-null whenever render runs.
     */
    private EldDriverStatusGridViewData viewData;
    private EldDriverStatusGridViewData viewDataSecond;

    /**
     * Read at the next setup; when false, each main line is drawn as one data set in colorFirst,
     * without per-status highlight colors.
     */
    private boolean highlightEnabled = true;

    private SchedulerProvider scheduler;

    public EldDriverStatusGridChart(Context context) {
        super(context);

        initialize();
    }

    public EldDriverStatusGridChart(Context context, AttributeSet attrs) {
        super(context, attrs);

        initialize();
    }

    public EldDriverStatusGridChart(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        initialize();
    }

    @Override
    protected void init() {
        super.init();
    }

    /**
     * Runs after every constructor, so scheduler is set before any setter can subscribe on it;
     * passing null hides the no-data text.
     */
    protected void initialize() {
        setNoDataText(null);
        scheduler = DriveApplication.getAppComponent(getContext()).schedulerProvider();
    }

    /**
     * Changes nothing on screen until the next render.
     */
    public void setHighlightEnabled(boolean highlightEnabled) {
        this.highlightEnabled = highlightEnabled;
    }

    /**
     * Groups consecutive events with ConditionnalBuffer, using a predicate that checks whether the
     * later event of a pair has type recordEnd. Each group becomes one line with no leading
     * previous-status entry, and the lines are collected in order into one list.
     */
    private static Single<List<List<Entry>>> buildGridEntriesRecords(EldDriverStatusGridViewData data, ViewPortHandler viewPortHandler) {
        return Observable.fromIterable(data.getEldEventList())
                .compose(new ConditionnalBuffer<>((e1, e2) -> "recordEnd".equals(e2.getEventType())))
                .map(l -> buildLineRecord(data, viewPortHandler, l, null))
                .reduce(new ArrayList<>(), (acc, ele) -> {
                    acc.add(ele);
                    return acc;
                });
    }

    /**
     * Returns the grid entry list. Entries on the x axis start at zero and hold the time in milliseconds
     * elapsed since the start of the day.
     */
    private static List<List<Entry>> buildGridEntriesFullDay(EldDriverStatusGridViewData data, ViewPortHandler viewPortHandler) {
        final List<List<Entry>> dataLines = new ArrayList<>();
        long startTime = data.getStartTimeEldEventDay();
        long endTime = startTime + DateHelper.MILLISECONDS_PER_DAY;

        //Apply offset
        float yOffSet = calculateEntryYOffset(viewPortHandler);

        EldEvent beforeEvent = data.getEldEventPrevious();
        // The previous event yields an entry at x 0, so the line starts on the status in force
        // when the day began.
        List<Entry> recordSet = buildLineRecord(data, viewPortHandler, data.getEldEventList(), beforeEvent);

        Map<String, Long> durationStatus = data.getStatusDuration();

        // recordSet is not empty here, because callers only build when there is a previous event
        // or a non-empty event list.
        Entry lastElement = recordSet.get(recordSet.size() - 1);
        EldEvent lastEvent = (EldEvent) lastElement.getData();
        String key = data.getStatusName(lastEvent);
        // The last status gets the time from its event until the end of the range added to its
        // stored time below.
        Long durationForStatusName = data.getTimeForStatusName(key);

        //If the day is not over yet, use the current time as end time
        endTime = endTime > System.currentTimeMillis() ? System.currentTimeMillis() : endTime;

        //Last event could be either today or before
        long timeElapsed = (lastEvent.getWhenOccurred().getTime() > startTime) ?
                endTime - lastEvent.getWhenOccurred().getTime() : endTime - startTime;

        // Adds the time from the last event to endTime, or from day start when that event came
        // earlier; endTime is the end of the day, or now if the day is still running. For example,
        // a last event at 14:00 on a day viewed at 16:30 adds 2.5 h. The sum is put into the map
        // that getStatusDuration returned.
        durationStatus.put(key, durationForStatusName + timeElapsed);

        //Add final line element
        lastElement = new Entry(endTime - startTime, data.getYLevelForStatus(lastEvent) + yOffSet);
        // Closing entry on the last status's row at endTime, so the stepped line carries the last
        // status up to now or to the end of the day. It carries no event, unlike the others.
        recordSet.add(lastElement);

        dataLines.add(recordSet);

        return dataLines;
    }

    /**
     * x is the event time minus the day start in ms, so an event before the day start gets a
     * negative x. y is the status row plus the offset, and the event is attached as entry data for
     * later highlight coloring.
     */
    private static List<Entry> buildLineRecord(EldDriverStatusGridViewData data, ViewPortHandler viewPortHandler, List<EldEvent> eventList, EldEvent beforeEvent) {
        final List<Entry> yVals = new ArrayList<>();
        long startTime = data.getStartTimeEldEventDay();

        //Apply offset
        float yOffSet = calculateEntryYOffset(viewPortHandler);

        Func1<EldEvent, Long> calculateTimeFromStartTime = e -> e.getWhenOccurred().getTime() - startTime;

        /*
            Entry to point to current status line... This entry does not add value to the status map
         */
        if (beforeEvent != null) {
            // Placed at x 0 whatever the event's real time, so it only marks the status in force
            // at day start.
            Entry currentStatus = new Entry(0, data.getYLevelForStatus(beforeEvent) + yOffSet, beforeEvent);
            yVals.add(currentStatus);
        }

        CollectionHelper.each(eventList, e ->
                yVals.add(new Entry(calculateTimeFromStartTime.apply(e), data.getYLevelForStatus(e) + yOffSet, e)));

        return yVals;
    }

    /**
     * The offset depends on the view height at build time, so entries built before layout use the
     * plain 0.5.
     */
    private static float calculateEntryYOffset(ViewPortHandler viewPortHandler) {
        // Calculate half space between each row of horizontal lines with the thickness of the top line...
        // This way the line is centred in the space and not just after it...
        float chartHeight = viewPortHandler.getChartHeight();
        if (chartHeight <= 0F) {
            return HORIZONTAL_LINE_OFF_SET;
        }
        // Example: a chart 400 px high has 100 px rows, so 20 / 100 / 2 = 0.1 and the offset is
        // 0.4.
        return HORIZONTAL_LINE_OFF_SET - (WIDTH_HORIZONTAL_LINE / (chartHeight / NUM_ROW) / 2F);
    }

    /**
     * Set the data for the graph and update the rendering of the chart
     */
    public void setViewData(EldDriverStatusGridViewData viewData) {
        this.viewData = viewData;

        // Null data, or no previous event and no events, shows the empty chart and clears the
        // earlier entries.
        if (viewData == null || (viewData.getEldEventPrevious() == null && CollectionHelper.nullOrEmpty(viewData.getEldEventList()))) {
            entryValues = new ArrayList<>();
            renderForNoData();
            return;
        }

        // The entries are built off the ui thread; only storing them and rendering happen on the
        // ui scheduler.
        Single.just(viewData)
                .map(data -> buildGridEntriesFullDay(viewData, getViewPortHandler()))
                .subscribeOn(scheduler.io())
                .observeOn(scheduler.ui())
                .subscribe(entries -> {
                    // Drops a result whose viewData was replaced by a later call while it was
                    // being built, so an older build cannot overwrite newer entries.
                    if (this.viewData != viewData) {
                        return;
                    }
                    entryValues = entries;
                    render();
                }, e -> {
                    log.error("setViewData", e);
                });
    }

    /**
     * Shows one line per record group instead of a full-day line. Results are stored and rendered
     * without comparing against the current viewData, and empty input keeps the earlier
     * entryValues.
     */
    public void setViewDataBoundRecords(EldDriverStatusGridViewData viewData) {
        this.viewData = viewData;

        if (viewData == null || (viewData.getEldEventPrevious() == null && CollectionHelper.nullOrEmpty(viewData.getEldEventList()))) {
            renderForNoData();
            return;
        }

        buildGridEntriesRecords(viewData, getViewPortHandler())
                .subscribeOn(scheduler.io())
                .observeOn(scheduler.ui())
                .subscribe(entries -> {
                    entryValues = entries;
                    render();
                }, e -> {
                    log.error("setViewData", e);
                });

    }

    /**
     * Sets the second data and renders the chart
     */
    public void setViewDataSecond(EldDriverStatusGridViewData viewDataSecond) {
        this.viewDataSecond = viewDataSecond;

        if (viewDataSecond == null || (viewDataSecond.getEldEventPrevious() == null && CollectionHelper.nullOrEmpty(viewDataSecond.getEldEventList()))) {
            renderForNoData();
            return;
        }

        // subscribeOn applies to the whole chain whatever its position, so the map still runs on
        // the io scheduler.
        Single.just(viewDataSecond)
                .subscribeOn(scheduler.io())
                .map(data -> buildGridEntriesFullDay(viewDataSecond, getViewPortHandler()))
                .observeOn(scheduler.ui())
                .subscribe(entriesSecond -> {
                    entryValuesSecond = entriesSecond;
                    //Only re-render if there is data for the main entry. Otherwise force no data render on chart.
                    if (entryValues != null && viewData != null) {
                        render();
                    } else {
                        renderForNoData();
                    }
                }, e -> {
                    log.error("setViewDataSecond", e);
                });
    }

    /**
     * Dragging and touch are enabled but scaling is not, so the day range keeps its fixed width.
     */
    private void setupChart() {
        setTouchEnabled(true);
        setDragEnabled(true);
        setScaleEnabled(false);
        setScaleYEnabled(false);
        setDrawGridBackground(true);
        setHighlightPerDragEnabled(true);
        setDescription(null);

        setGridBackgroundColor(Color.DKGRAY);
        setBackgroundColor(Color.BLACK);
        setBorderColor(Color.BLACK);
    }

    private void setupAxisX() {
        // The custom x-axis renderer uses the left-axis transformer, the same one the line data
        // sets depend on.
        EldXAxisRenderer xAxisRenderer = new EldXAxisRenderer(getViewPortHandler(), getXAxis(), getTransformer(YAxis.AxisDependency.LEFT));
        Legend l = getLegend();
        l.setEnabled(false);

        XAxis xAxis = getXAxis();
        setXAxisRenderer(xAxisRenderer);
        xAxis.setPosition(XAxis.XAxisPosition.TOP);
        xAxis.setTextSize(TOP_AXIS_TEXT_SIZE);
        xAxis.setDrawGridLines(true);
        xAxis.setGridColor(Color.WHITE);
        xAxis.setTextColor(COLOR_HIGHLIGHT);
        xAxis.setCenterAxisLabels(false);
        xAxis.setLabelCount(TOTAL_LABEL_COUNT, true);
        xAxis.setAxisMinimum(0F);
        // The axis spans exactly one day in milliseconds, matching the entry x values measured
        // from day start.
        xAxis.setAxisMaximum(8.64E07F);

        xAxis.setValueFormatter(
                (float value, AxisBase axis) -> {
                    int milliseconds = (int) value;

                    // Only full hours get a label
                    if (value % 3.6E06F != 0F) {
                        return "";
                    }

                    int hours = (int) (milliseconds / DateHelper.MILLISECONDS_PER_HOUR);
                    if (hours == TOP_AXIS_TEXT_MIDDLE) {
                        return getResources().getString(R.string.chart_noon_label);
                    } else if (hours != TOP_AXIS_TEXT_FIRST && hours != TOP_AXIS_TEXT_LAST) {
                        // Hours 1 to 23 other than 12 show on a 12-hour clock, so hour 15 is
                        // labelled 3.
                        return ((hours % 12) + "");
                    } else {
                        return getResources().getString(R.string.chart_midnight_label);
                    }
                }
        );
    }

    /**
     * The left axis covers rows 0 to 4 and labels each row with the status name at that index.
     * Without names the method returns early, leaving the left labels unformatted and the right
     * maximum unset.
     */
    private void setupAxisY() {
        YAxis leftAxis = getAxisLeft();
        leftAxis.setPosition(YAxis.YAxisLabelPosition.OUTSIDE_CHART);
        leftAxis.setTextColor(ColorTemplate.getHoloBlue());
        leftAxis.setDrawGridLines(true);
        leftAxis.setGranularityEnabled(true);
        leftAxis.setAxisMinimum(0f);
        leftAxis.setAxisMaximum(LEFT_AXIS_MAX);
        leftAxis.setYOffset(LEFT_AXIS_YOFFS);
        leftAxis.setXOffset(LEFT_AXIS_XOFFS);
        leftAxis.setTextColor(Color.WHITE);
        leftAxis.setGridColor(Color.WHITE);
        leftAxis.setSpaceTop(LEFT_AXIS_SPACETOP);
        leftAxis.setDrawAxisLine(true);
        leftAxis.setTextSize(LEFT_AXIS_TEXTSIZE);
        leftAxis.setGridLineWidth(GRID_LINE_WIDTH);

        /* Right axis */
        YAxis rightAxis = getAxisRight();
        rightAxis.setPosition(YAxis.YAxisLabelPosition.OUTSIDE_CHART);
        rightAxis.setTextColor(ColorTemplate.getHoloBlue());
        rightAxis.setDrawGridLines(true);
        rightAxis.setGranularityEnabled(true);
        rightAxis.setAxisMinimum(0f);
        rightAxis.setYOffset(LEFT_AXIS_YOFFS);
        rightAxis.setXOffset(LEFT_AXIS_XOFFS);
        rightAxis.setTextColor(Color.WHITE);
        rightAxis.setGridColor(Color.WHITE);
        rightAxis.setSpaceTop(LEFT_AXIS_SPACETOP);
        rightAxis.setDrawAxisLine(true);
        rightAxis.setTextSize(LEFT_AXIS_TEXTSIZE);

        if (viewData == null || viewData.getStatusNameToShow() == null) {
            return;
        }

        List<String> statusNameToShow = viewData.getStatusNameToShow();
        // The right axis gets one unit per shown status, so its rows line up with the left rows
        // when there are four names.
        rightAxis.setAxisMaximum((float) statusNameToShow.size());

        leftAxis.setValueFormatter(
                (value, axis) -> {
                    int index = (int) value;

                    if (index >= 0 && index < statusNameToShow.size()) {
                        return statusNameToShow.get(index);
                    }

                    return "";
                }
        );

    }

    /**
     * Builds a new data set for every line each time, then installs a combined renderer before
     * setData. setup later swaps in the custom line renderer.
     */
    private void setupChartData() {
        LineData lineData = new LineData();

        /*
            First include all elements in background... this reduces the lines drawn in out of activity areas
         */
        if (!CollectionHelper.nullOrEmpty(entryValuesSecond)) {
            for (List<Entry> eld : entryValuesSecond) {
                CollectionHelper.each(buildLineDataSets(eld, colorSecond, false), lineData::addDataSet);
            }
        }

        /*
            Limit the number of record lines displayed at a time.
         */
        if (entryValues.size() > 21) {
            ActivityHelper.showToast(getContext(), viewData.getEldEventList().size() + " items - Are you using a computer-generated simulation? ");

            while (entryValues.size() > 21) {
                entryValues.remove(20);
            }
        }


        for (List<Entry> eld : entryValues) {
            // Main lines are added after the second data, so they are drawn on top of it.
            CollectionHelper.each(buildLineDataSets(eld, colorFirst, highlightEnabled), lineData::addDataSet);
        }

        CombinedData data = new CombinedData();
        data.setData(lineData);
        data.setValueTextColor(Color.WHITE);
        data.setValueTextSize(9f);

        setRenderer(new CombinedChartRenderer(this, getAnimator(), getViewPortHandler()));
        setData(data);
    }

    /**
     * With highlighting, n entries become n - 1 two-point data sets, each colored by the status of
     * its earlier entry, and a single entry yields none. The closing entry with no event is only
     * ever the second of a pair, so getData is never cast on it.
     */
    private List<LineDataSet> buildLineDataSets(List<Entry> entries, int baseColor, boolean useHighlightColor) {
        List<LineDataSet> lineDataSets = new ArrayList<>();
        if (CollectionHelper.nullOrEmpty(entries)) return lineDataSets;

        if (useHighlightColor) {

            List<String> statusIdsToHighlight = viewData.getStatusIdsToHighlight();

            //Highlight segments whose status is in the list of statuses to highlight
            for (int i = 0; i < entries.size() - 1; i++) {
                Entry e = entries.get(i);
                Entry e2 = entries.get(i + 1);

                int color = baseColor;
                EldEvent eldEvent = (EldEvent) e.getData();
                if (eldEvent.getStatus() != null && statusIdsToHighlight.contains(eldEvent.getStatus().getId())) {
                    color = COLOR_HIGHLIGHT;
                }

                lineDataSets.add(buildLineDataSet(CollectionHelper.toArrayList(e, e2), color));
            }
        } else {
            //A single line for all entries
            lineDataSets.add(buildLineDataSet(entries, baseColor));
        }

        return lineDataSets;
    }

    /**
     * Stepped mode holds each entry's y until the next x, which draws status runs as horizontal
     * bars joined by vertical jumps. Tap highlighting is off for every data set.
     */
    private LineDataSet buildLineDataSet(List<Entry> entries, int color) {
        LineDataSet d = new LineDataSet(entries, "Original");
        d.setAxisDependency(YAxis.AxisDependency.LEFT);
        d.setColor(color);
        d.setLineWidth(3f);
        d.setDrawValues(false);
        d.setHighlightEnabled(false);
        d.setHighLightColor(Color.BLACK);
        d.setHighlightLineWidth(1f);
        d.setDrawHorizontalHighlightIndicator(false);
        d.setDrawVerticalHighlightIndicator(true);

        d.setMode(LineDataSet.Mode.STEPPED);
        d.setDrawCircles(false);
        d.setDrawCircleHole(false);
        d.setCircleRadius(4);
        d.setCircleHoleRadius(2);
        d.setCircleColor(Color.rgb(32, 255, 32));
        d.setCircleColorHole(Color.rgb(0, 255, 0));
        return d;

    }

    /**
     * Replaces the right-axis labels with the rounded stored time of the status on each row, and
     * re-enables the axis that renderForNoData disabled. An index with no status name, or a null
     * name, gets an empty label.
     */
    private void setupTotalTimeAxis() {
        YAxis leftAxis = getAxisRight();
        leftAxis.setEnabled(true);
        viewData.getStatusNameToShow();

        leftAxis.setValueFormatter((value, axis) -> {
            int index = (int) value;
            if (index >= viewData.getStatusNameToShow().size()) {
                return "";
            }

            String key = viewData.getStatusNameToShow().get(index);
            if (key == null) {
                return "";
            }
            return DateHelper.formatDurationHoursMinutesRounded(getContext(), viewData.getTimeForStatusName(key));
        });
    }

    private void setupChartRenderer() {
        // Its horizontal line width is the same 20 that calculateEntryYOffset assumes when
        // centering lines in their rows.
        EldLineChartRenderer chartRenderer = new EldLineChartRenderer(this, getAnimator(), getViewPortHandler());
        chartRenderer.setWidthHorizontalLine(WIDTH_HORIZONTAL_LINE);
        setRenderer(chartRenderer);
    }

    /**
     * renders the chart if the data has been set
     */
    public synchronized void render() {
        // Rebuilds the whole configuration, not just the data, so changes to the colors or to
        // highlightEnabled take effect here.
        setup();
        invalidate();
    }

    /**
     * Configures the chart to show no data entry
     */
    public synchronized void renderForNoData() {
        // Keeps the axes and the day grid visible with an empty data set, so the chart still shows
        // an empty day.
        setupChart();
        setupAxisX();
        setupAxisY();
        getAxisRight().setEnabled(false);
        // setData needs the combined renderer back in place of the line renderer render() set.
        setRenderer(new CombinedChartRenderer(this, getAnimator(), getViewPortHandler()));
        setData(new CombinedData());
        invalidate();
    }

    public void setup() {
        // The order matters: setupChartData installs data through the combined renderer before
        // setupChartRenderer replaces it, and setupTotalTimeAxis runs after setupAxisY so its
        // right-axis labels win.
        setupChart();
        setupAxisX();
        setupAxisY();
        setupChartData();
        setupChartRenderer();
        setupTotalTimeAxis();
    }
}
