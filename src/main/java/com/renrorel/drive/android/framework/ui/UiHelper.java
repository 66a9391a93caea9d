package com.renrorel.drive.android.framework.ui;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AutoCompleteTextView;

import com.renrorel.drive.R;

/**
 * Static helpers for layout queries, keyboard handling and activity-to-fragment data transfer. It
 * cannot be instantiated.
 */
public final class UiHelper {
  private UiHelper(){}

  /**
   * Reads a boolean resource, so the answer follows whichever resource qualifier the system picks
   * for the current configuration.
   */
  public static boolean isMasterDetailsLayout(Context context) {
    return context.getResources().getBoolean(R.bool.layout_master_details);
  }

  /**
   * Return true if current layout is landscape
   *
   * @param context context from which to get the resources
   */
  public static boolean isLandscapeLayout(Context context) {
    return context.getResources().getBoolean(R.bool.layout_landscape);
  }

  /**
   * Adapts the given text view to hide the keyboard after an item is selected or the dropdown is dismissed.
   *
   * @param textView textView to adapt
   */
  public static void setupAutocompleteTextView(final AutoCompleteTextView textView) {
    textView.setOnItemClickListener((adapterView, view, i, l) -> hideKeyboard(textView));
    // OnDismissListener exists only from API 17, so on older devices only an item click hides the
    // keyboard.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
      textView.setOnDismissListener(new AutoCompleteTextView.OnDismissListener() {
        @Override
        public void onDismiss() {
          UiHelper.hideKeyboard(textView);
        }
      });
    }
  }

  /**
   * Copy all extra in activity to fragment arguments
   *
   * @param activity activity containing extra
   * @param fragment fragment in which to copy extras
   */
  public static void extraToArgs(Activity activity, Fragment fragment) {
    // Existing fragment arguments are kept. Because putAll runs last, an extra with the same key
    // overwrites the argument.
    Bundle args = fragment.getArguments();
    if (args == null) {
      args = new Bundle();
    }
    Bundle extras = activity.getIntent().getExtras();
    if (extras != null) {
      args.putAll(extras);
    }
    fragment.setArguments(args);
  }

  /**
   * When the second argument is true the view is always VISIBLE. Otherwise the third argument
   * picks GONE (true) or INVISIBLE (false).
   */
  public static void setVisibility(View v, boolean visibleOrGone, boolean ifNotVisibleThenIsGoneOrInvisible) {
    v.setVisibility(visibleOrGone
      ? View.VISIBLE
      : (ifNotVisibleThenIsGoneOrInvisible? View.GONE : View.INVISIBLE));
  }

  /**
   * Hide the keyboard
   *
   * @param v any view of the screen
   */
  public static void hideKeyboard(View v) {
    if (v == null) {
      return;
    }

    InputMethodManager imm = (InputMethodManager) v.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
    if (imm != null) {
      // The keyboard is hidden through both tokens. For a view inside a dialog or popup, its own
      // window token differs from the application window token.
      imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
      imm.hideSoftInputFromWindow(v.getApplicationWindowToken(), 0);
    }
  }
}
