/*
 * Compound button made of a text and a pointer image inflated from a layout, both tinted with one
 * color that signals the enabled state. Attributes set the text and the initial enabled flag, and
 * setEnabled picks the theme accent or a dim color and toggles clickability. Click listeners are
 * attached to the inner text layout rather than to this view.
 */
package com.renrorel.drive.android.framework.ui.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.renrorel.drive.R;

public class PointerButton extends LinearLayout {

    TextView textView;
    ViewGroup buttonTextLayout;
    AppCompatImageView pointerImageView;

    public PointerButton(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    private void init(Context context, AttributeSet attrs) {
        inflate(context, R.layout.button_pointer, this);

        textView = findViewById(R.id.text_button);
        buttonTextLayout = findViewById(R.id.layout_button_text_pointer);
        pointerImageView = findViewById(R.id.image_pointer);

        if(attrs == null) {
            return;
        }

        TypedArray a = getContext().obtainStyledAttributes(attrs, R.styleable.PointerButton);

        String buttonText = a.getString(R.styleable.PointerButton_pointer_button_text);
        textView.setText(buttonText);
        // Defaults to enabled; setEnabled runs here only when attributes exist, so a view built
        // without them keeps the colors from its layout.
        boolean enabled = a.getBoolean(R.styleable.PointerButton_pointer_button_enabled, true);
        setEnabled(enabled);

        a.recycle();

    }

    /**
     * Resolves colorAccent through the context's theme; getColor(0, 0) yields 0 when the attribute
     * cannot be read.
     */
    private int fetchAccentColor() {
        TypedValue typedValue = new TypedValue();

        TypedArray a = getContext().obtainStyledAttributes(typedValue.data, new int[] { R.attr.colorAccent });
        int color = a.getColor(0, 0);

        a.recycle();

        return color;
    }

    public void setText(CharSequence text) {
        textView.setText(text);
    }

    /**
     * Does not call super.setEnabled, so isEnabled() is left unchanged; the state shows only in
     * the colors and in setClickable.
     */
    @Override
    public void setEnabled(boolean enabled) {

        // color based on enabled
        int enabledColor;

        if(enabled) {
            // set the text color to accent
            enabledColor = fetchAccentColor();
        }
        else {
            // set the text color
            enabledColor = ContextCompat.getColor(getContext(), R.color.ui_text_dim);
        }

        textView.setTextColor(enabledColor);
        pointerImageView.setColorFilter(enabledColor);
        setClickable(enabled);
    }

    @Override
    public void setOnClickListener(@Nullable View.OnClickListener l) {
        buttonTextLayout.setOnClickListener(l);
    }

}
