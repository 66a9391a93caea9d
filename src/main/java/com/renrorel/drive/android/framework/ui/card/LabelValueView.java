/*
 * A read-only row that shows a label and a value, with an optional separator, and chooses between
 * a horizontal and a vertical layout when it is built. Construction reads the styleable attributes
 * first, because one of them picks the layout to inflate. It then looks up the children and
 * applies the label, value, label color, text size and separator settings. When the view is
 * created in code without attributes, it keeps the inflated layout's defaults and is then changed
 * through the setters.
 */
package com.renrorel.drive.android.framework.ui.card;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.TypedArray;
import android.os.Build;
import android.support.annotation.ColorInt;
import android.support.annotation.StringRes;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.renrorel.drive.R;

public class LabelValueView extends RelativeLayout {

    private TextView labelView;
    private TextView valueView;
    private View separator;

    public LabelValueView(Context context) {
        super(context);
        init(context, null);
    }

    public LabelValueView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public LabelValueView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public LabelValueView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init(context, attrs);
    }

    private void init(Context context, AttributeSet attrs) {
        // Clipping is turned off so that children can draw beyond this view's bounds and padding.
        setClipChildren(false);
        setClipToPadding(false);

        // The attributes are read before inflation because card_is_vertical decides which of the
        // two layouts to inflate. Both layouts must provide the label, value and separator ids,
        // since the setters dereference those views.
        TypedArray ta = getContext().obtainStyledAttributes(attrs, R.styleable.LabelValueView);
        int layoutResourceId = ta.getBoolean(R.styleable.LabelValueView_card_is_vertical, false) ?
                R.layout.item_label_value_vertical :
                R.layout.item_label_value;
        inflate(getContext(), layoutResourceId , this);

        labelView = findViewById(R.id.label);
        valueView = findViewById(R.id.value);
        separator = findViewById(R.id.separator);

        // When the view is built from code, it stops here and shows whatever the inflated layout
        // holds.
        if (attrs == null) {
            return;
        }

        setLabel(ta.getString(R.styleable.LabelValueView_card_label));
        setValue(ta.getString(R.styleable.LabelValueView_card_value));
        // The label color is changed only when the attribute is present. Otherwise the layout's
        // own color stays.
        if (ta.hasValue(R.styleable.LabelValueView_card_label_color)) {
            int color;
            color = ta.getColor(R.styleable.LabelValueView_card_label_color,
                    ContextCompat.getColor(context, R.color.ui_text));
            labelView.setTextColor(color);
        }

        // One pixel size is applied to both the label and the value. getDimensionPixelSize has
        // already converted units such as sp into pixels for the current density, so
        // COMPLEX_UNIT_PX prevents them from being scaled a second time.
        if (ta.hasValue(R.styleable.LabelValueView_card_text_size)) {
            int dimension = ta.getDimensionPixelSize(R.styleable.LabelValueView_card_text_size, 0);
            labelView.setTextSize(TypedValue.COMPLEX_UNIT_PX, dimension);
            valueView.setTextSize(TypedValue.COMPLEX_UNIT_PX, dimension);
        }

        setSeparatorVisibility(ta.getBoolean(R.styleable.LabelValueView_card_separator_visibility, true));
        ta.recycle();
    }

    public void setSeparatorVisibility(boolean visible) {
        separator.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    public void setLabel(String label) {
        labelView.setText(label);
    }

    /**
     * null is shown as empty text. The CharSequence overload below passes its argument through
     * unchanged.
     */
    public void setValue(String value) {
        if (value == null) {
            value = "";
        }
        valueView.setText(value);
    }

    public void setValue(@StringRes int value) {
        setValue(getResources().getString(value));
    }

    public void setValue(CharSequence value) {
        valueView.setText(value);
    }

    public void setValueColor(@ColorInt int color) {
        valueView.setTextColor(color);
    }
}
