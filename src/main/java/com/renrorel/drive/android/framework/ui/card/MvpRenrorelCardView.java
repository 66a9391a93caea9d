/*
 * A Mosby MVP card laid out as a vertical LinearLayout: a header holding a title, subtitle, strap
 * text, icon, three colored stripes and a separator, followed by content rows added as child
 * views. Every constructor runs initView, which subclasses override and extend. initView reads the
 * raw android background and clipChildren attributes, inflates the header from getLayoutId, and
 * then applies the card's styleable header attributes. The content methods append LabelValueView
 * rows or custom views below the header, and clearContent removes them while keeping the header.
 */
package com.renrorel.drive.android.framework.ui.card;

import android.app.Activity;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.renrorel.drive.R;
import com.hannesdorfmann.mosby.mvp.MvpPresenter;
import com.hannesdorfmann.mosby.mvp.MvpView;
import com.hannesdorfmann.mosby.mvp.layout.MvpLinearLayout;
import com.norlebex.drive.lib.helpers.ActivityHelper;
import com.norlebex.drive.lib.helpers.StringHelper;

public abstract class MvpRenrorelCardView<V extends MvpView, P extends MvpPresenter<V>> extends MvpLinearLayout<V, P> {

    /**
     * These raw android attribute names are read straight from the AttributeSet because the card
     * replaces the standard handling of background and clipChildren.
     */
    private static final String BACKGROUND = "background";
    private static final String CLIPCHILDREN = "clipChildren";
    private static final String ANDROID_NAME_SPACE = "http://schemas.android.com/apk/res/android";

    private TextView subtitleView;
    private TextView titleView;
    private TextView strapTextView;
    private ImageView iconView;
    private View stripe2;
    private View stripe1;
    private View stripe;
    private View separatorHeader;

    public MvpRenrorelCardView(Context context) {
        super(context);
        initView(context, null);
    }

    public MvpRenrorelCardView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context, attrs);
    }

    public MvpRenrorelCardView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context, attrs);
    }

    public MvpRenrorelCardView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initView(context, attrs);
    }

    protected void initView(Context context, AttributeSet attrs) {
        setOrientation(LinearLayout.VERTICAL);
        setClipToPadding(false);
        // android:background is read as a resource id and resolved as a color, so it must name a
        // color resource. A literal or missing value falls back to ui_item_background.
        final int resColor = attrs == null
                ? R.color.ui_item_background
                : attrs.getAttributeResourceValue(ANDROID_NAME_SPACE, BACKGROUND, R.color.ui_item_background);
        setBackgroundColor(ContextCompat.getColor(getContext(), resColor));
        // clipChildren is false unless the attribute says true, which is the opposite of the usual
        // ViewGroup default.
        final boolean clipChildren = attrs != null
                && attrs.getAttributeBooleanValue(ANDROID_NAME_SPACE, CLIPCHILDREN, false);
        setClipChildren(clipChildren);
        // clearContent keeps only child 0, so the layout from getLayoutId is expected to add a
        // single root view for the whole header.
        inflate(getContext(), getLayoutId(), this);
        titleView = findViewById(R.id.card_title);
        strapTextView = findViewById(R.id.card_strap_text);
        subtitleView = findViewById(R.id.card_subtitle);
        iconView = findViewById(R.id.card_icon);
        stripe2 = findViewById(R.id.card_stripe2);
        stripe1 = findViewById(R.id.card_stripe1);
        stripe = findViewById(R.id.card_stripe);
        separatorHeader = findViewById(R.id.header_separator);

        // Without attributes, the header views keep the contents of the inflated layout.
        if (attrs == null) {
            return;
        }

        TypedArray ta = getContext().obtainStyledAttributes(attrs, R.styleable.MvpRenrorelCardView);
        setHeaderTitle(ta.getString(R.styleable.MvpRenrorelCardView_card_title));
        setHeaderSubtitle(ta.getString(R.styleable.MvpRenrorelCardView_card_subtitle));
        setHeaderStrapText(ta.getString(R.styleable.MvpRenrorelCardView_card_stripeText));
        // The icon is read as a resource id and passed to setImageResource. Missing or 0 hides the
        // icon.
        setHeaderIcon(ta.getResourceId(R.styleable.MvpRenrorelCardView_card_icon, 0));
        // The header separator is shown unless the attribute is explicitly false.
        setupHeaderSeparator(ta.getBoolean(R.styleable.MvpRenrorelCardView_card_header_separator, true));
        ta.recycle();
    }

    protected int getLayoutId() {
        return R.layout.utils_card_view_header;
    }

    /**
     * The view is hidden whenever StringHelper.isNullOrEmpty accepts the text, so passing null or
     * empty text collapses that header line.
     */
    private void setTextOrGone(TextView view, String text) {
        view.setText(text);
        view.setVisibility(StringHelper.isNullOrEmpty(text) ? GONE : VISIBLE);
    }

    public void setHeaderSubtitle(String text) {
        setTextOrGone(subtitleView, text);
    }

    public void setHeaderTitle(int resId) {
        titleView.setText(resId);
    }

    /**
     * null is shown as empty text. Unlike the subtitle and the strap text, the title view is never
     * hidden.
     */
    public void setHeaderTitle(String resId) {
        if (resId == null) {
            resId = "";
        }
        titleView.setText(resId);
    }

    public void setHeaderStrapText(String text) {
        setTextOrGone(strapTextView, text);
    }

    public LabelValueView addLabelValueContent(int resId) {
        return addLabelValueContent(getString(resId));
    }

    public LabelValueView addLabelValueContent(String title) {
        return addLabelValueContent(title, null);
    }

    /**
     * The row is created without attributes, so it uses the horizontal layout, and a null value
     * shows as empty. It is attached through addCustomContent, so a subclass that overrides that
     * method changes or blocks where rows go.
     */
    public LabelValueView addLabelValueContent(String title, String anotherResId) {
        LabelValueView labelValueView = new LabelValueView(getContext());
        labelValueView.setLabel(title);
        labelValueView.setValue(anotherResId);
        addCustomContent(labelValueView);
        return labelValueView;
    }

    /**
     * When no view has this id, a new row with an empty label is appended and returned instead of
     * null.
     */
    public LabelValueView getLabelValueContent(int id) {
        final LabelValueView lvc = findViewById(id);
        return (lvc == null) ? addLabelValueContent("") : lvc;
    }

    public void addCustomContent(View view) {
        addView(view);
    }

    public void clearContent() {
        // With only the header, or no children at all, there is nothing after child 0 to remove.
        if (getChildCount() <= 1) {
            return;
        }
        // keep the header (first child), remove everything after it
        removeViews(1, getChildCount() - 1);
    }

    protected String getString(int resId) {
        return getResources().getString(resId);
    }

    /**
     * The stripe's color and visibility are set together. A hidden stripe uses GONE, so it takes
     * no space.
     */
    public void setupStripe(int color, boolean visibility) {
        stripe.setBackgroundColor(color);
        stripe.setVisibility(visibility ? View.VISIBLE : View.GONE);
    }

    public void setupStripe1(int color, boolean visibility) {
        stripe1.setBackgroundColor(color);
        stripe1.setVisibility(visibility ? View.VISIBLE : View.GONE);
    }

    public void setupStripe2(int color, boolean visibility) {
        stripe2.setBackgroundColor(color);
        stripe2.setVisibility(visibility ? View.VISIBLE : View.GONE);
    }

    /**
     * A null bitmap hides the icon and also clears its image.
     */
    public void setHeaderIcon(Bitmap resId) {
        iconView.setVisibility(resId == null ? View.GONE : View.VISIBLE);
        iconView.setImageBitmap(resId);
    }

    private void setHeaderIcon(int resId) {
        iconView.setVisibility(resId <= 0 ? View.GONE : View.VISIBLE);
        iconView.setImageResource(resId);
    }

    public void setupHeaderSeparator(boolean visible) {
        separatorHeader.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    /**
     * The activity is resolved from this view's context through ActivityHelper.
     */
    protected Activity getActivity() {
        return ActivityHelper.getActivity(getContext());
    }
}
