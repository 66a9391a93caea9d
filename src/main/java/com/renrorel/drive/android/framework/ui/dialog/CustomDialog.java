/*
 * A base dialog that inflates the layout named by dialogLayoutId and sets up its window as a
 * transparent, top-aligned system alert that turns the screen on and keeps it on. onCreate does
 * this setup in a fixed order. It then makes a tap on the R.id.content view dismiss the dialog,
 * and last calls the afterOnCreate hook. Subclasses give only the layout id and may override
 * afterOnCreate to reach the inflated views.
 */
package com.renrorel.drive.android.framework.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.StyleRes;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.renrorel.drive.R;

public abstract class CustomDialog extends Dialog
{
    protected View mainView;

    public CustomDialog(@NonNull Context context) {
        super(context);
    }

    public CustomDialog(@NonNull Context context, @StyleRes int themeResId) {
        super(context, themeResId);
    }

    protected CustomDialog(@NonNull Context context, boolean cancelable, @Nullable OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        // The platform needs window features requested before any content is set, so this must
        // come before setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(getLayoutInflater().inflate(dialogLayoutId(), null, false));
        setCanceledOnTouchOutside(true);
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // Showing the window as a system alert type needs the overlay permission on the platform.
        getWindow().setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        getWindow().setGravity(Gravity.TOP);
        mainView = findViewById(R.id.content);
        // If the layout has no R.id.content view, tapping the content does not dismiss. Tapping
        // outside still cancels, because of setCanceledOnTouchOutside above.
        if(mainView != null) mainView.setOnClickListener(v -> CustomDialog.this.dismiss());
        // This runs last, so overrides see the content already set and mainView already looked up.
        afterOnCreate(savedInstanceState);
    }

    protected void afterOnCreate(Bundle savedInstanceState) {

    }

    protected abstract int dialogLayoutId();
}
