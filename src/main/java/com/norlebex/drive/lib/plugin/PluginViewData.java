package com.norlebex.drive.lib.plugin;

import android.database.Cursor;
import android.graphics.Color;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.Interpolator;

/**
 * Data class that defines what the plugin should show on screen.
 */
public class PluginViewData {

    /** Intent action for a plugin click. */
    public static final String ACTION_CLICK = "com.norlebex.IBRIGHT_DRIVE_PLUGIN_CLICK";

    //======================================================================
    // Authority
    //======================================================================
    /** Plugin identifier string. */
    public static final String IBRIGHT_DRIVE_PLUGIN = "com.norlebex.IBRIGHT_DRIVE_PLUGIN";
    /** Plugin view data URI path. */
    public static final String URI_PATH_VIEW_DATA = "view/data";
    /** Plugin subscription URI path. */
    public static final String URI_PATH_IBRIGHT_SUBSCRIPTION = "ibright/subscription";

    //======================================================================
    // Database
    //======================================================================
    /** Icon source. */
    public static final String COLUMN_NAME_ICON = "icon";
    /** Text label shown at bottom of icon. */
    public static final String COLUMN_NAME_BOTTOM_TEXT = "bottom_text";
    /** Big text to display. */
    public static final String COLUMN_NAME_BIG_TEXT = "big_text";
    /** Big text right-side smaller text to display. */
    public static final String COLUMN_NAME_RIGHT_SMALL_TEXT = "right_small_text";
    /** Current status text to display. */
    public static final String COLUMN_NAME_STATUS_TEXT = "status_text";
    /** Progress remaining text to display. */
    public static final String COLUMN_NAME_REMAINING_TEXT = "remaining_text";
    /** Progress value. */
    public static final String COLUMN_NAME_PROGRESS = "progress";

    /** Icon animation duration (in millis). If 0 then animation will not be applied. */
    public static final String COLUMN_NAME_ICON_ANIMATION_DURATION = "icon_animation_duration";
    /** Big text animation duration (in millis). If 0 then animation will not be applied. */
    public static final String COLUMN_NAME_BIG_TEXT_ANIMATION_DURATION = "big_text_animation_duration";
    /** Status text animation duration (in millis). If 0 then animation will not be applied. */
    public static final String COLUMN_NAME_STATUS_TEXT_ANIMATION_DURATION = "status_text_animation_duration";
    /** Duty cycle of the animation interpolator (default 0.75). */
    public static final String COLUMN_NAME_ANIMATION_DUTY = "animation_duty";

    /** Remaining text animation duration (in millis). If 0 then animation will not be applied. */
    public static final String COLUMN_NAME_REMAINING_TEXT_ANIMATION_DURATION = "remaining_text_animation_duration";
    /** Animation repeat count (default infinite). */
    public static final String COLUMN_NAME_ANIMATION_REPEAT = "animation_repeat";
    /** Animation alpha in (default 1). */
    public static final String COLUMN_NAME_ANIMATION_ALPHA_IN = "animation_alpha_in";
    /** Animation alpha out (default 0.15). */
    public static final String COLUMN_NAME_ANIMATION_ALPHA_OUT = "animation_alpha_out";

    /** Big text color in color string format. */
    public static final String COLUMN_NAME_BIG_TEXT_COLOR = "big_text_color";
    /** Current status text color in color string format. */
    public static final String COLUMN_NAME_STATUS_TEXT_COLOR = "status_text_color";
    /** Remaining text color in color string format. */
    public static final String COLUMN_NAME_REMAINING_TEXT_COLOR = "remaining_text_color";
    /** Progress color in color string format. */
    public static final String COLUMN_NAME_PROGRESS_COLOR = "progress_color";
    /** Remaining progress color in color string format. */
    public static final String COLUMN_NAME_PROGRESS_REMAINING_COLOR = "progress_remaining_color";

    /** Plugin layout columns projection. */
    public static final String[] PROJECTION = new String[] {
            PluginViewData.COLUMN_NAME_LAYOUT, COLUMN_NAME_ICON, COLUMN_NAME_BOTTOM_TEXT,
            COLUMN_NAME_BIG_TEXT, COLUMN_NAME_RIGHT_SMALL_TEXT
    };

    public int layout;
    public String icon;
    public String bottomText;
    public String bigText;
    public String rightSmallText;
    public String statusText;
    public String remainingText;
    public Float progress;
    public Integer bigTextColor;
    public Integer statusTextColor;
    public Integer remainingTextColor;
    public Integer progressColor;
    public Integer progressRemainingColor;
    public Animation statusTextAnimation;
    public Animation remainingTextAnimation;
    public Animation bigTextAnimation;
    public Animation iconAnimation;

    /**
     * Returns new <code>PluginViewData</code> instance parsed from data at the
     * current <code>cursor</code> row. The layout is read from the first column.
     *
     * @param cursor
     *          - a cursor with data
     * @return {@link PluginViewData}
     */
    public static PluginViewData fromCursorRow(Cursor cursor) {
        PluginViewData data = new PluginViewData();
        // The layout is read by position, not by name. Any query must put COLUMN_NAME_LAYOUT
        // first, as PROJECTION does.
        data.layout = cursor.getInt(0);
        // Columns missing from the cursor leave the matching field null, so a cursor built from
        // PROJECTION only fills layout, icon and the three texts.
        data.icon = getCursorString(cursor, COLUMN_NAME_ICON, null);
        data.bottomText = getCursorString(cursor, COLUMN_NAME_BOTTOM_TEXT, null);
        data.bigText = getCursorString(cursor, COLUMN_NAME_BIG_TEXT, null);
        data.rightSmallText = getCursorString(cursor, PluginViewData.COLUMN_NAME_RIGHT_SMALL_TEXT, null);
        data.statusText = getCursorString(cursor, COLUMN_NAME_STATUS_TEXT, null);
        data.remainingText = getCursorString(cursor, COLUMN_NAME_REMAINING_TEXT, null);
        data.progress = getCursorFloat(cursor, COLUMN_NAME_PROGRESS, null);
        // The instance is new, so the passed animation is always null and a fresh AlphaAnimation
        // is built for each animated element.
        data.iconAnimation = getCursorAnimation(cursor, COLUMN_NAME_ICON_ANIMATION_DURATION, data.iconAnimation);
        data.bigTextAnimation = getCursorAnimation(cursor, COLUMN_NAME_BIG_TEXT_ANIMATION_DURATION, data.bigTextAnimation);
        data.statusTextAnimation = getCursorAnimation(cursor, COLUMN_NAME_STATUS_TEXT_ANIMATION_DURATION, data.statusTextAnimation);
        data.remainingTextAnimation = getCursorAnimation(cursor, COLUMN_NAME_REMAINING_TEXT_ANIMATION_DURATION, data.remainingTextAnimation);
        // An absent or unparsable color leaves the field null rather than failing the whole row.
        data.bigTextColor = getCursorColor(cursor, COLUMN_NAME_BIG_TEXT_COLOR);
        data.statusTextColor = getCursorColor(cursor, COLUMN_NAME_STATUS_TEXT_COLOR);
        data.remainingTextColor = getCursorColor(cursor, COLUMN_NAME_REMAINING_TEXT_COLOR);
        data.progressColor= getCursorColor(cursor, COLUMN_NAME_PROGRESS_COLOR);
        data.progressRemainingColor = getCursorColor(cursor, COLUMN_NAME_PROGRESS_REMAINING_COLOR);
        return data;
    }

    //======================================================================
    // Layouts
    //======================================================================

    /** Plugin sticker icon layout only. */
    public static final int LAYOUT_ICON_ONLY = 1;

    /** Plugin sticker icon and bottom text layout. */
    public static final int LAYOUT_ICON_BOTTOM_TEXT = 2;

    /** Plugin sticker big text layout. */
    public static final int LAYOUT_BIG_TEXT_ONLY = 3;

    /** Plugin layout big text and bottom text. */
    public static final int LAYOUT_BIG_TEXT_BOTTOM_TEXT = 4;

    /** Plugin layout big text and right small text. */
    public static final int LAYOUT_BIG_TEXT_RIGHT_SMALL_TEXT = 5;

    /** Plugin layout progress bar. */
    public static final int LAYOUT_PROGRESS_BAR = 6;

    //======================================================================
    // Database
    //======================================================================

    /** Layout id. */
    public static final String COLUMN_NAME_LAYOUT = "layout";


    private static String getCursorString(Cursor cursor, String columnName, String dflt) {
        int i = cursor.getColumnIndex(columnName);
        return i < 0 ? dflt : cursor.getString(i);
    }

    /**
     * The default applies only when the column is absent from the cursor, not when its value is
     * null.
     */
    private static int getCursorInt(Cursor cursor, String columnName, int dflt) {
        int i = cursor.getColumnIndex(columnName);
        return i < 0 ? dflt : cursor.getInt(i);
    }
    private static Float getCursorFloat(Cursor cursor, String columnName, Float dflt) {
        int i = cursor.getColumnIndex(columnName);
        return i < 0 ? dflt : Float.valueOf(cursor.getFloat(i));
    }


    /**
     * Step interpolator that turns an alpha animation into an on/off blink instead of a fade.
     */
    public static class DutyCycleInterpolator implements Interpolator {
        private final float cycle;
        private final boolean invert;

        /**
         *
         * @param cycle
         *          a float 0 - 1
         * @param invert
         *          if invert then 1 will be swapped to 0 and vice versa.
         */
        public DutyCycleInterpolator(float cycle, boolean invert) {
            this.cycle = cycle;
            this.invert = invert;
        }

        @Override
        public float getInterpolation(float input) {
            // With cycle 0.75 and no invert, input 0.5 gives 0 and input 0.8 gives 1. The step is
            // strict, so input 0.75 still gives 0. Invert swaps the two outputs.
            return (input > cycle) ^ invert ? 1 : 0;
        }
    } // DutyCycleInterpolator


    private static Integer getCursorColor(Cursor cursor, String columnName) {
        String color = getCursorString(cursor, columnName, null);
        try {
            // Color.parseColor throws on strings it does not recognise, such as "red-ish". That
            // failure becomes null here.
            return color == null ? null : Color.parseColor(color);
        } catch (Exception ignore) {
            return null;
        }
    }

    /**
     * Returns null, meaning no animation, when the duration column is missing or not positive. The
     * alpha, repeat and duty columns are shared by every animated element of the row.
     */
    private static Animation getCursorAnimation(Cursor cursor, String animationDurationColumnName, Animation animation) {
        int animationDuration = getCursorInt(cursor, animationDurationColumnName, 0);
        if (animationDuration > 0) {
            if (animation == null) {
                // Defaults fade from alpha 1 to 0.15 when the alpha columns are absent.
                animation = new AlphaAnimation(getCursorFloat(cursor, COLUMN_NAME_ANIMATION_ALPHA_IN, 1f),
                        getCursorFloat(cursor, COLUMN_NAME_ANIMATION_ALPHA_OUT, 0.15f)
                );
            }
            animation.setDuration(animationDuration);
            // With no repeat column the animation runs forever. REVERSE makes each repeat play
            // backwards, so the element fades out and back in.
            animation.setRepeatCount(getCursorInt(cursor, PluginViewData.COLUMN_NAME_ANIMATION_REPEAT, Animation.INFINITE));
            animation.setRepeatMode(Animation.REVERSE);
            // The duty interpolator is applied only when the duty column exists. Otherwise the
            // animation keeps its default interpolator and fades smoothly.
            if (cursor.getColumnIndex(COLUMN_NAME_ANIMATION_DUTY) >= 0) {
                animation.setInterpolator(new DutyCycleInterpolator(getCursorFloat(cursor, COLUMN_NAME_ANIMATION_DUTY, 0.75f), false));
            }
            return animation;
        } else {
            return null;
        }
    }

} // PluginViewData
