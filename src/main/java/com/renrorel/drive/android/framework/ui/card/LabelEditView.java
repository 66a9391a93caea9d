/*
 * A compound form row made of a label, an edit text wrapped in a TextInputLayout, and a separator,
 * all configured from XML attributes. Construction inflates item_label_edit into this layout,
 * looks up the four children, and then applies the label, value, hint, maximum length, input type
 * and separator visibility attributes through the public setters. After construction, callers
 * reach the text through getValue or getEditText, show validation errors through setError, and
 * lock the field with setEnableEditing.
 */
package com.renrorel.drive.android.framework.ui.card;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.support.annotation.ColorInt;
import android.support.annotation.Nullable;
import android.support.annotation.StringRes;
import android.support.design.widget.TextInputLayout;
import android.support.v7.widget.AppCompatEditText;
import android.support.v7.widget.AppCompatTextView;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import com.renrorel.drive.R;

public class LabelEditView extends LinearLayout {

    /**
     * This is the only input-type attribute value that is recognised. Any other string leaves the
     * edit text's input type as the layout defined it.
     */
    private static final String INPUT_TYPE_NUMBER = "number";
    private AppCompatEditText editText;
    private TextInputLayout textInputLayout;
    private AppCompatTextView labelView;
    private View separator;

    public LabelEditView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public LabelEditView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs);
    }

    @SuppressLint("NewApi")
    public LabelEditView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init(context, attrs);
    }

    private void init(Context context, AttributeSet attrs) {
        // The children are looked up straight after inflation because every setter dereferences
        // them. Calling a setter before this point would throw a NullPointerException.
        inflate(getContext(), R.layout.item_label_edit, this);
        labelView = findViewById(R.id.text_view_label);
        editText = findViewById(R.id.edit_text);
        textInputLayout = findViewById(R.id.text_input_layout);
        separator = findViewById(R.id.separator);

        Resources.Theme theme = context.getTheme();
        TypedArray ta = theme.obtainStyledAttributes(attrs, R.styleable.LabelEditView, 0, 0);
        if (ta == null) {
            return;
        }

        setLabel(ta.getString(R.styleable.LabelEditView_label_edit_label));
        setValue(ta.getString(R.styleable.LabelEditView_label_edit_value));
        editText.setHint(ta.getString(R.styleable.LabelEditView_label_edit_hint));

        // The default of -1 means no limit. Only a positive value installs a LengthFilter; for
        // example, 10 caps the input at 10 characters. setFilters replaces any filters the layout
        // already declared.
        int maxLength = ta.getInt(R.styleable.LabelEditView_label_edit_max_length, -1);
        if (maxLength > 0) {
            editText.setFilters(new InputFilter[] {new InputFilter.LengthFilter(maxLength)});
        }

        if (ta.hasValue(R.styleable.LabelEditView_label_edit_hint_input_type)) {
            String hintInputType = ta.getString(R.styleable.LabelEditView_label_edit_hint_input_type);
            // hasValue has already confirmed that the attribute is present. Only "number" switches
            // the keyboard to TYPE_CLASS_NUMBER, and the empty default branch ignores every other
            // value.
            switch (hintInputType) {
                case INPUT_TYPE_NUMBER:
                    editText.setInputType(InputType.TYPE_CLASS_NUMBER);
                    break;
                default:
            }
        }

        // The separator stays visible unless the attribute is explicitly false. The array is
        // recycled only after every read, because it must not be used once recycled.
        setSeparatorVisibility(ta.getBoolean(R.styleable.LabelEditView_label_edit_separator_visibility, true));
        ta.recycle();
    }

    public void setLabel(String label) {
        labelView.setText(label);
    }

    /**
     * The String overload turns null into empty text. The CharSequence overload passes its
     * argument through unchanged.
     */
    public void setValue(String value) {
        if (value == null) {
            value = "";
        }
        editText.setText(value);
    }

    /**
     * Resolves the string resource with this view's resources and sends the result through the
     * String overload, so the null handling still applies.
     */
    public void setValue(@StringRes int value) {
        setValue(getResources().getString(value));
    }

    public void setValueColor(@ColorInt int color) {
        editText.setTextColor(color);
    }

    public void setSeparatorVisibility(boolean visible) {
        separator.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    public AppCompatTextView getLabelView() {

        return labelView;
    }

    public AppCompatEditText getEditText() {
        return editText;
    }

    /**
     * Returns the edit text's live Editable, so changing it edits the field directly.
     */
    public Editable getValue() {
        return editText.getText();
    }

    public void setValue(CharSequence text) {
        editText.setText(text);
    }

    /**
     * The error appears on the surrounding TextInputLayout, not on the edit text itself. Passing
     * null clears it.
     */
    public void setError(String errorMessage) {
        textInputLayout.setError(errorMessage);
    }

    public void setEnableEditing(boolean enable) {
        editText.setEnabled(enable);
    }
}
