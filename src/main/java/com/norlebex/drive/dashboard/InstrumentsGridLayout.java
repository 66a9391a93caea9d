/*
 * Places child views on a fixed grid of equal cells, each child taking a span of columns and rows
 * from its layout params. Measuring sizes every visible child to its span and hides it. Layout
 * then fills slots in row-major order, records them in a used table, and makes each placed child
 * visible again, leaving children that don't fit hidden. A start row rotates the rows so filling
 * begins further down and wraps to the top, while a start column begins filling right of that
 * column and wraps the rest onto the left part. Children can also be limited to portrait or to
 * landscape.
 */
package com.norlebex.drive.dashboard;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RemoteViews;

import com.norlebex.drive.R;

@RemoteViews.RemoteView
public class InstrumentsGridLayout extends ViewGroup {
    public int rows         = 4;
    public int columns      = 4;
    public int startAtRow = 0;
    public int startAtColumn = 0;

    public InstrumentsGridLayout(Context context) {
        super(context);
    }

    public InstrumentsGridLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        final TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.InstrumentsGridLayout);

        rows = a.getInt(R.styleable.InstrumentsGridLayout_rows, rows);
        // At least one row and one column, so the divisions in measure and layout never divide by
        // zero.
        rows = Math.max(rows, 1);

        columns = a.getInt(R.styleable.InstrumentsGridLayout_columns, columns);
        columns = Math.max(columns, 1);

        startAtRow = a.getInt(R.styleable.InstrumentsGridLayout_startAtRow, startAtRow);
        // Clamped into 0 to rows - 1; for example, 9 with 4 rows becomes 3.
        startAtRow = Math.max(Math.min(startAtRow, rows - 1), 0);

        // Only one offset can be active: a start row forces the start column to 0, and its
        // attribute is not read.
        if (startAtRow != 0) {
            startAtColumn = 0;
        } else {
            startAtColumn = a.getInt(R.styleable.InstrumentsGridLayout_startAtColumn, startAtColumn);

            if (startAtColumn < 0) {
                startAtColumn = 0;
            }

            if (startAtColumn >= columns) {
                startAtColumn = columns - 1;
            }
        }

        a.recycle();
    }

    public InstrumentsGridLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * The setters store values as given, without the clamping done in the constructor, and take
     * effect on the next measure and layout pass.
     */
    public void setColumns(int columns) {
        this.columns = columns;
    }

    public void setRows(int rows) {
        this.rows = rows;
    }

    public void setStartAtColumn(int startAtColumn) {
        this.startAtColumn = startAtColumn;
    }

    public void setStartAtRow(int startAtRow) {
        this.startAtRow = startAtRow;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int w = MeasureSpec.getSize(widthMeasureSpec);
        int h = MeasureSpec.getSize(heightMeasureSpec);
        final int count = getChildCount();

        for (int i = 0; i < count; i++) {
            final View child = getChildAt(i);

            if (child.getVisibility() != GONE) {
                // Hidden until onLayout() places the child
                child.setVisibility(INVISIBLE);

                final LayoutParams lp = getLayoutParams(child);

                // Each child gets an exact share of the full spec size: 800 wide, 4 columns and
                // columnSpan 2 give a width of 400.
                measureChildWithMargins(child,
                        MeasureSpec.makeMeasureSpec(w * lp.columnSpan / columns, MeasureSpec.EXACTLY),
                        0,
                        MeasureSpec.makeMeasureSpec(h * lp.rowSpan / rows, MeasureSpec.EXACTLY),
                        0);
            }
        }

        setMeasuredDimension(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        final int count = getChildCount();
        final int gridW =
                getMeasuredWidth() - getPaddingLeft() - getPaddingRight();
        final int gridH =
                getMeasuredHeight() - getPaddingTop() - getPaddingBottom();
        // Cell sizes stay float so rounding happens per edge in layoutChildInternal, and rounding
        // errors don't add up across a row.
        final float colW = (float) gridW / columns;
        final float rowH = (float) gridH / rows;
        int logicalColumns;

        // With a start column, the grid splits into a part right of it and a wrapped part left of
        // it, and the logical width is the wider of the two. Example: 4 columns starting at 1
        // gives parts of 3 and 1, so there are 3 logical columns.
        if (startAtColumn == 0) {
            logicalColumns = columns;
        } else if (startAtColumn > (columns - startAtColumn)) {
            logicalColumns = startAtColumn;
        } else {
            logicalColumns = (columns - startAtColumn);
        }

        int logicalRows;

        // With a start column, the logical grid has the first rows for the right part and as many
        // again for the wrapped left part.
        if (startAtColumn == 0) {
            logicalRows = rows;
        } else {
            logicalRows = rows * 2;
        }

        // rowW and rowH2 are the left and top padding, the origin for every placed child.
        final int rowW = getPaddingLeft();
        final int rowH2 = getPaddingTop();

        // The row/column positions of already occupied slots
        boolean[][] used = new boolean[logicalRows][logicalColumns];

        // Cells of the narrower part that don't exist on screen are marked used up front. With 4
        // columns starting at 1, rows 4 to 7 have only logical column 0, so columns 1 and 2 there
        // are blocked. Starting at 3, the right part is one column wide, so columns 1 and 2 of
        // rows 0 to 3 are blocked.
        if (startAtColumn > 0) {
            if (startAtColumn > (columns - startAtColumn)) {
                // Mark off the slots that would fall outside the grid
                for (int j = 0; j < rows; j++) {
                    for (int i = (columns - startAtColumn); i < startAtColumn; i++) {
                        used[j][i] = true;
                    }
                }
            } else {
                // Mark off the slots of the wrapped rows that would fall outside the grid
                for (int j = rows; j < (rows * 2); j++) {
                    for (int i = startAtColumn; i < (columns - startAtColumn); i++) {
                        used[j][i] = true;
                    }
                }
            }
        }

        class Helper {
            public void layoutChild(View child, int col, int colspan,
                                    int row, int rowspan) {
                // Maps a logical slot to a screen cell. Example with 4 rows and startAtRow 1:
                // logical rows 0 to 2 go to screen rows 1 to 3, and logical row 3 wraps to row 0.
                // With a start column, logical rows below rows shift right by startAtColumn, and
                // the rest move up by rows into the left columns.
                if (startAtColumn == 0) {
                    if (startAtRow == 0) {
                        layoutChildInternal(child, col, colspan, row, rowspan);
                    } else {
                        if (row < (rows - startAtRow)) {
                            layoutChildInternal(child, col, colspan,
                                    row + startAtRow, rowspan);
                        } else {
                            layoutChildInternal(child, col, colspan,
                                    row - (rows - startAtRow), rowspan);
                        }
                    }
                } else {
                    if (row < rows) {
                        layoutChildInternal(child, col + startAtColumn, colspan,
                                row, rowspan);
                    } else {
                        layoutChildInternal(child, col, colspan,
                                row - rows, rowspan);
                    }
                }
            }

            private void layoutChildInternal(View child, int col, int colspan,
                                             int row, int rowspan) {
                child.setVisibility(VISIBLE);

                // Each edge is truncated separately from the same float grid, so adjacent children
                // meet on the same pixel.
                child.layout(rowW + (int) (col * colW),
                        rowH2 + (int) (row * rowH),
                        rowW + (int) ((col + colspan) * colW),
                        rowH2 + (int) ((row + rowspan) * rowH));
            }

            /**
             * Slot i stands for used[i / logicalColumns][i % logicalColumns], so slots run row by
             * row. Returns the first unused slot from startSlot on, or the slot count when all are
             * used, which ends 1x1 placement.
             */
            public int getNextUnusedSlot(int startSlot) {
                for (int i = startSlot; i < (logicalColumns * logicalRows); i++) {
                    int row = i % logicalColumns;
                    int col = i / logicalColumns;

                    if (!used[col][row]) {
                        return i;
                    }
                }

                return (logicalColumns * logicalRows);
            }
        }

        final Helper h = new Helper();
        // Iterate over children and position them in the next visible row
        boolean portraitOrientation = getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT;
        // The next slot to try, numbered the same way as in getNextUnusedSlot.
        int pos = 0;

        for (int i = 0; i < count; i++) {
            final View child = getChildAt(i);
            final LayoutParams lp = getLayoutParams(child);

            // Skipped children are not placed; unless GONE, they stay INVISIBLE from onMeasure.
            if (child.getVisibility() == GONE ||
                    (portraitOrientation && !lp.visibleInPortrait) ||
                    (!portraitOrientation && !lp.visibleInLandscape)) {
                continue;
            }

            // Items spanning more than one block
            final int colspan = lp.columnSpan;
            final int rowspan = lp.rowSpan;

            if (colspan != 1 || rowspan != 1) {
                // Searches from the row of pos, starting at its column on that row and at column 0
                // after that, for the first block of colspan by rowspan cells that are all unused.
                int startRow = pos / logicalColumns;
                boolean rowStartComplete = false;

                // No row is left where the span fits, so layout stops and this child and all later
                // children stay hidden.
                if (startRow >= logicalRows + 1 - rowspan) {
                    return;
                }

                // The bounds keep the block inside the logical grid: with 8 logical rows and
                // rowspan 2, j stops at 6.
                for (int j = startRow; j < logicalRows + 1 - rowspan; j++) {
                    int c = 0;

                    if (j == startRow) {
                        c = pos % logicalColumns;
                    }

                    boolean rowComplete = false;

                    for (; c < logicalColumns + 1 - colspan; c++) {
                        // All the slots must be unused
                        rowComplete = true;

                        for (int y = j; y < j + rowspan; y++) {
                            boolean columnComplete = true;

                            for (int x = c; x < c + colspan; x++) {
                                if (used[y][x]) {
                                    columnComplete = false;
                                    break;
                                }
                            }

                            if (!columnComplete) {
                                rowComplete = false;
                                break;
                            }
                        }

                        if (!rowComplete) {
                            continue;
                        }

                        h.layoutChild(child, c, colspan, j, rowspan);

                        // Mark them used
                        for (int y = j; y < j + rowspan; y++) {
                            for (int x = c; x < c + colspan; x++) {
                                used[y][x] = true;
                            }
                        }

                        // pos itself may now lie inside the placed block, so the cursor moves on
                        // to the next free slot; slots before pos are not searched again.
                        pos = h.getNextUnusedSlot(pos);

                        break;
                    }

                    if (rowComplete) {
                        rowStartComplete = true;
                        break;
                    }
                }

                // When nothing fits, the child stays hidden, but later, smaller children may still
                // be placed.
                if (!rowStartComplete) {
                    continue;
                }
            } else {
                int col = pos % logicalColumns;
                int row = pos / logicalColumns;

                // Every slot is used (getNextUnusedSlot returned the count), so layout stops here.
                if (row >= logicalRows) {
                    return;
                }

                // Fits into a 1x1 slot, so just stick it in the next one
                h.layoutChild(child, col, 1, row, 1);

                used[row][col] = true;

                pos++;

                pos = h.getNextUnusedSlot(pos);
            }
        }
    }

    /**
     * Normalizes spans in place on the child's own params, so the change lasts. A columnSpan below
     * 1 means the full width, for example 0 becomes 4 on a 4-column grid. Spans larger than the
     * grid are cut to it, and a rowSpan below 1 becomes 1. The cast needs params of this class,
     * which checkLayoutParams enforces.
     */
    private LayoutParams getLayoutParams(View v) {
        final LayoutParams lp = (LayoutParams) v.getLayoutParams();

        if (lp.columnSpan < 1) {
            lp.columnSpan = columns;
        }

        if (lp.columnSpan > columns) {
            lp.columnSpan = columns;
        }

        if (lp.rowSpan < 1) {
            lp.rowSpan = 1;
        }

        if (lp.rowSpan > rows) {
            lp.rowSpan = rows;
        }

        return (LayoutParams) v.getLayoutParams();
    }

    @Override
    public LayoutParams generateLayoutParams(AttributeSet attrs) {
        return new LayoutParams(getContext(), attrs);
    }

    @Override
    protected LayoutParams generateDefaultLayoutParams() {
        return new LayoutParams();
    }

    @Override
    protected android.view.ViewGroup.LayoutParams generateLayoutParams(
            android.view.ViewGroup.LayoutParams p) {
        // Params of another type are converted here when checkLayoutParams rejects them; the copy
        // keeps width and height but takes spans of 1 and visibility in both orientations.
        return new LayoutParams(p);
    }

    @Override
    protected boolean checkLayoutParams(android.view.ViewGroup.LayoutParams p) {
        return p instanceof LayoutParams;
    }

    @Override
    public boolean shouldDelayChildPressedState() {
        // The grid does not scroll, so pressed states need not wait to tell a tap from a scroll.
        return false;
    }

    public static class LayoutParams extends MarginLayoutParams {

        public int columnSpan = 1;

        public int rowSpan = 1;
        public boolean visibleInPortrait = true;
        public boolean visibleInLandscape = true;

        /**
         * Fills the parent by default, with spans of 1 and visibility in both orientations.
         */
        public LayoutParams() {
            super(FILL_PARENT, FILL_PARENT);
        }

        public LayoutParams(Context context, AttributeSet attrs) {
            super(context, attrs);

            final TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.InstrumentsGridLayout);

            columnSpan = a.getInt(R.styleable.InstrumentsGridLayout_layout_colspan, columnSpan);

            rowSpan = a.getInt(R.styleable.InstrumentsGridLayout_layout_rowspan, rowSpan);

            visibleInLandscape = a.getBoolean(R.styleable.InstrumentsGridLayout_layout_visibleInLandscape, visibleInLandscape);

            visibleInPortrait = a.getBoolean(R.styleable.InstrumentsGridLayout_layout_visibleInPortrait, visibleInPortrait);

            a.recycle();
        }

        public LayoutParams(android.view.ViewGroup.LayoutParams source) {
            super(source);
        }
    }
}
