/*
 * Renders a dashboard tile whose content comes from an external plugin service, named by a
 * flattened component in the "id" argument. The fragment watches a content URI derived from that
 * component and starts the service on each resume. On every change it reads the first row of the
 * plugin's cursor into PluginViewData. A layout code in that data picks one of six child
 * containers: all children are hidden first and only the chosen one is shown. When no data can be
 * read, the default icon and the title argument are shown instead.
 */
package com.norlebex.drive.dashboard.fragments.fragmentwidget;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.database.ContentObserver;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.TextView;

import com.norlebex.drive.R;
import com.norlebex.drive.lib.helpers.PackageHelper;
import com.norlebex.drive.lib.plugin.PluginViewData;
import com.norlebex.drive.lib.views.ArcProgressView;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class PluginFragment extends Fragment {

    private static final Logger log = LoggerFactory.getLogger(PluginFragment.class);

    private Drawable defaultIcon;
    private String title;
    private ComponentName componentName;
    private Uri uri;

    /**
     * An alpha from 1 to 1 keeps the view fully opaque; it replaces any running animation when the
     * plugin sends none.
     */
    private Animation noAnimation = new AlphaAnimation(1.0f, 1.0f);

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        componentName = ComponentName.unflattenFromString(getArguments().getString("id"));
        defaultIcon = PackageHelper.getIconFromServiceComponentName(getActivity(), componentName);
        title = getArguments().getString("title");
        uri = Uri.parse("content://" + componentName.getClassName() + "/view/data");

        // The observer is registered for the fragment's whole life, not per view, and removed in
        // onDestroy. Changes on descendant URIs also trigger updates.
        getActivity().getContentResolver().registerContentObserver(uri, true, observer);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_plugin, container, false);
    }

    @Override
    public void onResume() {
        // The service is started on every resume. updateView then shows whatever data the provider
        // already holds, and later changes arrive through the observer.
        Intent intent = new Intent();
        intent.setComponent(componentName);
        getActivity().startService(intent);
        updateView();
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onDestroy() {
        getActivity().getContentResolver().unregisterContentObserver(observer);
        super.onDestroy();
    }

    /**
     * The main-looper handler delivers change callbacks on the UI thread, where updateView touches
     * views. Both callback overloads do the same work.
     */
    private final ContentObserver observer = new ContentObserver(new Handler(Looper.getMainLooper())) {
        @Override
        public void onChange(boolean selfChange) {
            updateView();
        }

        @Override
        public void onChange(boolean selfChange, Uri uri) {
            updateView();
        }
    };

    private void updateView() {
        View layout = getView();
        // The observer can fire while no view exists, because it outlives onDestroyView.
        if (layout == null)
            return;

        PluginViewData pluginViewData = readPluginViewData();
        if (pluginViewData == null) {
            setToDefaultView(layout);
            return;
        }

        processPluginViewData(layout, pluginViewData);
    }

    private void setToDefaultView(View layout) {
        resetView(layout);

        ImageView icon = layout.findViewById(R.id.layoutIconBottomText_icon);
        TextView bottomText = layout.findViewById(R.id.layoutIconBottomText_bottomText);

        // Uses the service icon resolved in onCreate and the title argument, shown in the
        // icon-with-bottom-text container.
        icon.setImageDrawable(defaultIcon);
        setText(bottomText, title);
        layout.findViewById(R.id.layoutIconBottomText).setVisibility(View.VISIBLE);
    }

    private PluginViewData readPluginViewData() {
        try {
            // A null cursor, an empty cursor or any exception all give null, which updateView
            // turns into the default view. Only the first row is used.
            Cursor c = getActivity().getContentResolver().query(uri, PluginViewData.PROJECTION, null, null, null);
            if (c == null)
                return null;
            try {
                if (c.moveToNext()) {
                    return PluginViewData.fromCursorRow(c);
                }
            } finally {
                // The cursor is closed in finally, so it is released even when fromCursorRow
                // throws.
                c.close();
            }

        } catch (Exception e) {
            log.error("Can't read plugin view data", e);
        }

        return null;
    }

    private void processPluginViewData(View layout, PluginViewData data) {
        if (layout == null || data == null) {
            return;
        }

        // Hides every child so that only the container picked below stays visible after a layout
        // change.
        resetView(layout);

        // layout codes sent by the plugin
        switch (data.layout) {
            // Codes 1 to 6 map to the six containers in fragment_plugin; for example, code 4 shows
            // big text with bottom text.
            case 1:
                setLayoutIconOnly(layout, data);
                break;

            case 2:
                setLayoutIconBottomText(layout, data);
                break;

            case 3:
                setLayoutBigTextOnly(layout, data);
                break;

            case 4:
                setLayoutBigTextBottomText(layout, data);
                break;

            case 5:
                setLayoutBigTextRightSmallText(layout, data);
                break;

            case 6:
                setLayoutProgressBar(layout, data);
                break;

            // An unknown code leaves every child hidden, so the tile shows nothing until valid
            // data arrives.
            default:
                log.warn("invalid layout: " + data.layout);
                break;
        }
    }

    private void setLayoutIconOnly(View layout, PluginViewData data) {
        ImageView icon = layout.findViewById(R.id.layoutIconOnly_icon);

        setIcon(icon, data.icon);
        layout.findViewById(R.id.layoutIconOnly).setVisibility(View.VISIBLE);
        applyAnimation(layout, icon, data.iconAnimation);
    }

    private void setLayoutIconBottomText(View layout, PluginViewData data) {
        ImageView icon = layout.findViewById(R.id.layoutIconBottomText_icon);
        TextView bottomText = layout.findViewById(R.id.layoutIconBottomText_bottomText);

        setIcon(icon, data.icon);
        setText(bottomText, data.bottomText);
        layout.findViewById(R.id.layoutIconBottomText).setVisibility(View.VISIBLE);
        applyAnimation(layout, icon, data.iconAnimation);
    }

    private void setLayoutBigTextOnly(View layout, PluginViewData data) {
        TextView bigText = layout.findViewById(R.id.layoutBigTextOnly_bigText);

        setText(bigText, data.bigText);
        layout.findViewById(R.id.layoutBigTextOnly).setVisibility(View.VISIBLE);
        applyTextColor(bigText, data.bigTextColor);
        applyAnimation(layout, bigText, data.bigTextAnimation);
    }

    private void setLayoutBigTextBottomText(View layout, PluginViewData data) {
        TextView bigText = layout.findViewById(R.id.layoutBigTextBottomText_bigText);
        TextView bottomText = layout.findViewById(R.id.layoutBigTextBottomText_bottomText);

        setText(bigText, data.bigText);
        setText(bottomText, data.bottomText);
        layout.findViewById(R.id.layoutBigTextBottomText).setVisibility(View.VISIBLE);
        applyTextColor(bigText, data.bigTextColor);
        applyAnimation(layout, bigText, data.bigTextAnimation);
    }

    private void setLayoutBigTextRightSmallText(View layout, PluginViewData data) {
        TextView bigText = layout.findViewById(R.id.layoutBigTextRightSmallText_bigText);
        TextView rightSmallText = layout.findViewById(R.id.layoutBigTextRightSmallText_rightSmallText);

        setText(bigText, data.bigText);
        setRightSmallText(rightSmallText, data.rightSmallText);
        layout.findViewById(R.id.layoutBigTextRightSmallText).setVisibility(View.VISIBLE);
        applyTextColor(bigText, data.bigTextColor);
        applyAnimation(layout, bigText, data.bigTextAnimation);
    }

    private void setLayoutProgressBar(View layout, PluginViewData data) {
        TextView bottomText = layout.findViewById(R.id.layoutProgressBar_bottomText);
        TextView status = layout.findViewById(R.id.layoutProgressBar_status);
        TextView remaining = layout.findViewById(R.id.layoutProgressBar_remaining);
        ArcProgressView progressBar = layout.findViewById(R.id.layoutProgressBar_progressBar);

        setText(bottomText, data.bottomText);
        setText(status, data.statusText);
        setText(remaining, data.remainingText);
        setProgress(progressBar, data.progress);
        applyProgressColor(progressBar, data.progressColor);
        applyProgressRemainingColor(progressBar, data.progressRemainingColor);
        layout.findViewById(R.id.layoutProgressBar).setVisibility(View.VISIBLE);
        applyTextColor(status, data.statusTextColor);
        applyAnimation(layout, status, data.statusTextAnimation);
        applyTextColor(remaining, data.remainingTextColor);
        applyAnimation(layout, remaining, data.remainingTextAnimation);
    }

    /**
     * Null means the plugin sent no color, so a fixed default value is used; otherwise the
     * plugin's value is unboxed and applied.
     */
    private void applyProgressColor(ArcProgressView view, Integer progressColor) {
        if (progressColor == null)
            view.setProgressColor(0xffc3d600);
        else
            view.setProgressColor(progressColor);
    }

    private void applyProgressRemainingColor(ArcProgressView view, Integer progressRemainingColor) {
        if (progressRemainingColor == null)
            view.setRemainingColor(0xff404040);
        else
            view.setRemainingColor(progressRemainingColor);
    }

    /**
     * A missing text color defaults to white, so a color left from an earlier update is always
     * overwritten.
     */
    private void applyTextColor(TextView textView, Integer textColor) {
        if (textColor == null) {
            textView.setTextColor(Color.WHITE);
        }
        else {
            textView.setTextColor(textColor);
        }
    }

    /**
     * With no animation, any running one is cleared and the opaque no-op animation is attached, so
     * an earlier animation does not linger. Otherwise the plugin's animation starts at once.
     */
    private void applyAnimation(View parent, View viewToAnimate, Animation animation) {
        if (animation == null) {
            viewToAnimate.clearAnimation();
            viewToAnimate.setAnimation(noAnimation);
            return;
        }

        viewToAnimate.startAnimation(animation);
    }

    private void setIcon(ImageView iconView, String icon) {
        try {
            if (icon == null) {
                iconView.setVisibility(View.GONE);
                return;
            }

            // Icon names are drawable resource names looked up in the plugin package's own
            // resources. For example, icon "ic_status" resolves to that package's drawable
            // ic_status.
            Context pluginContext = getActivity().createPackageContext(componentName.getPackageName(), Context.CONTEXT_IGNORE_SECURITY);
            Resources resources = pluginContext.getPackageManager().getResourcesForApplication(componentName.getPackageName());
            int resourceId = resources.getIdentifier(icon, "drawable", componentName.getPackageName());
            // getIdentifier returns 0 for an unknown name. INVISIBLE keeps the icon's space so the
            // surrounding layout does not shift, unlike the GONE used for a null name.
            if (resourceId == 0) {
                log.warn("Cannot find icon: " + icon + " from " + componentName.getPackageName());
                iconView.setVisibility(View.INVISIBLE);
            }

            else {
                iconView.setImageDrawable(resources.getDrawable(resourceId));
                iconView.setVisibility(View.VISIBLE);
            }
        } catch (PackageManager.NameNotFoundException e) {
            // If the plugin package cannot be found, the error is logged and the view keeps its
            // previous drawable and visibility.
            log.warn("Cannot process icon: " + icon + " from " + componentName.getPackageName());
        }
    }

    /**
     * Null text hides the view entirely with GONE, so the layout collapses around it.
     */
    private void setText(TextView view, String text) {
        if (text != null) {
            view.setText(text);
            view.setVisibility(TextView.VISIBLE);
        }
        else
            view.setVisibility(TextView.GONE);
    }

    /**
     * Null progress hides the arc rather than drawing zero.
     */
    private void setProgress(ArcProgressView view, Float progress) {
        if (progress != null) {
            view.setProgress(progress);
            view.setVisibility(View.VISIBLE);
        }
        else
            view.setVisibility(View.GONE);
    }

    private void setRightSmallText(TextView textView, String text) {
        // There is no null check here, and the view's visibility is never changed, so it stays as
        // the layout defines even when the text is null.
        textView.setText(text);
    }

    /**
     * Assumes the root view is a ViewGroup. Only direct children are hidden, and each layout
     * method then shows its own container.
     */
    private void resetView(View layout) {
        for(int i = 0; i < ((ViewGroup) layout).getChildCount(); i++)
            ((ViewGroup) layout).getChildAt(i).setVisibility(View.GONE);
    }
}
