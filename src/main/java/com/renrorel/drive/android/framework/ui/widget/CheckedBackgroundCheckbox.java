/*
 * Wraps an inflated AppCompatCheckBox in a container whose background follows the checked state.
 * init inflates the layout and installs an internal checked-change listener, which swaps the
 * container background and then forwards the event to the single outside listener. When XML
 * attributes exist, init also applies the box tint, the text and the two background drawables.
 * Without attributes no tint or text is applied and the container is never looked up, so the
 * background never changes. The remaining public methods delegate straight to the inner checkbox.
 */
package com.renrorel.drive.android.framework.ui.widget;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.support.v4.widget.CompoundButtonCompat;
import android.support.v7.widget.AppCompatCheckBox;
import android.util.AttributeSet;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;

import com.renrorel.drive.R;

public class CheckedBackgroundCheckbox extends LinearLayout {

    AppCompatCheckBox checkBox;
    /**
     * Outside listener, called after the background swap; set through setOnCheckedChangeListener,
     * and while it is null nothing is forwarded.
     */
    CompoundButton.OnCheckedChangeListener onCheckedChangeListener;

    LinearLayout checkBoxLayout;

    /**
     * Drawable ids read from attributes; they stay 0 when no attributes are given and are then
     * never used, because the container is null.
     */
    int checkedBackgroundId;
    int unCheckedBackgroundId;

    public CheckedBackgroundCheckbox(Context context) {
        this(context, null);
    }

    public CheckedBackgroundCheckbox(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);

    }

    public CheckedBackgroundCheckbox(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs);
    }

    private void init(Context context, AttributeSet attrs) {
        inflate(context, R.layout.custom_checkbox, this);

        checkBox = findViewById(R.id.checkbox);
        checkBox.setOnCheckedChangeListener((buttonView, isChecked) -> {
            // the background layout is only set up when attributes are given
            if (checkBoxLayout != null) {
                if (!isChecked) {
                    checkBoxLayout.setBackgroundResource(unCheckedBackgroundId);
                } else {
                    checkBoxLayout.setBackgroundResource(checkedBackgroundId);
                }
            }
            if (onCheckedChangeListener != null)
                onCheckedChangeListener.onCheckedChanged(buttonView, isChecked);
        });

        if (attrs == null) {
            return;
        }

        TypedArray a = getContext().obtainStyledAttributes(attrs, R.styleable.CheckedBackgroundCheckbox);

        // if highlight color is not set return default text color
        int highlightColor = a.getColor(R.styleable.CheckedBackgroundCheckbox_highlight_checkbox_color,
                getResources().getColor(R.color.ui_text));

        // Highlight box color
        final int[][] states = new int[][]{
                new int[]{-android.R.attr.state_checked},
                new int[]{android.R.attr.state_checked}
        };

        // Paired with states by index: a not-checked state takes ui_text and a checked state takes
        // the highlight color, so when the highlight attribute is absent both states show ui_text.
        final int[] colors = new int[]{
                getResources().getColor(R.color.ui_text),
                highlightColor
        };

        ColorStateList colorStateList = new ColorStateList(states, colors);

        // set box color
        CompoundButtonCompat.setButtonTintList(checkBox, colorStateList);

        // set text
        checkBox.setText(a.getString(R.styleable.CheckedBackgroundCheckbox_text));

        // set background resource id - check/uncheck
        checkedBackgroundId = a.getResourceId(R.styleable.CheckedBackgroundCheckbox_checked_background,
                R.drawable.checkbox_background_checked);
        unCheckedBackgroundId = a.getResourceId(R.styleable.CheckedBackgroundCheckbox_unchecked_background,
                R.drawable.checkbox_background_default);

        // set default background
        checkBoxLayout = findViewById(R.id.checkbox_layout);
        // Starts from the unchecked drawable; later changes come only through the listener.
        checkBoxLayout.setBackgroundResource(unCheckedBackgroundId);

        // Recycling returns the array to the framework, so this must stay the last use of a.
        a.recycle();
    }

    public boolean isChecked() {
        return checkBox.isChecked();
    }

    public void setChecked(boolean checked) {
        // CompoundButton fires its listener only when the value actually changes, so setting the
        // current value swaps no background and notifies nobody.
        checkBox.setChecked(checked);
    }

    public void setOnCheckedChangeListener(CompoundButton.OnCheckedChangeListener onCheckedChangeListener) {
        this.onCheckedChangeListener = onCheckedChangeListener;
    }

    /**
     * Exposes the inner box; setting a checked-change listener on it directly would replace the
     * internal one and stop both the background swap and the forwarding.
     */
    public CheckBox getCheckbox() {
        return checkBox;
    }

    public void setText(String text) {
        checkBox.setText(text);
    }

    public void setTextColor(int color) {
        checkBox.setTextColor(color);
    }

    public CharSequence getText() {
        return checkBox.getText();
    }
}
