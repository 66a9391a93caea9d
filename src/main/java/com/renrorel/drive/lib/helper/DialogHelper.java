/*
 * Manages one ProgressDialog per helper, built on a Context held through a WeakReference. While
 * the current dialog is showing, the show methods return without creating another, and
 * dismissProgressDialog closes the most recently created one. The no-argument variants pass a null
 * title and message, so the dialog shows the loading_message string resource; the two variants
 * differ only in whether the dialog can be cancelled.
 */
package com.renrorel.drive.lib.helper;

import android.app.ProgressDialog;
import android.content.Context;

import com.norlebex.drive.R;

import java.lang.ref.WeakReference;

public class DialogHelper {

    private ProgressDialog progressDialog;
    /**
     * The weak reference does not keep the Context alive, so context.get() returns null if the
     * Context has already been collected when a dialog is built.
     */
    private final WeakReference<Context> context;

    public DialogHelper(Context context){
        this.context = new WeakReference<Context>(context);
    }

    private boolean isProgressDialogShowing(){
        return progressDialog != null && progressDialog.isShowing();
    }

    public void showProgressDialog(){
        showProgressDialog(null,null, true);
    }

    public void showUnCancelableProgressDialog(){
        showProgressDialog(null,null, false);
    }

    public void showProgressDialog(String title, String message, boolean cancelable){
        // This guard stops repeated calls from stacking dialogs; a dialog that was dismissed or
        // cancelled no longer counts as showing, so the next call builds a fresh one.
        if(isProgressDialogShowing()){
            return;
        }
        progressDialog = new ProgressDialog(context.get());

        if(title != null){
            progressDialog.setTitle(title);
        }

        if(message != null){
            progressDialog.setMessage(message);
        } else {
            progressDialog.setMessage(context.get().getResources().getString(R.string.loading_message));
        }


        progressDialog.setCancelable(cancelable);
        progressDialog.setProgressStyle(android.R.style.Widget_ProgressBar_Small);
        progressDialog.show();
    }

    public void dismissProgressDialog(){
        if(progressDialog != null){
            progressDialog.dismiss();
        }
    }

}
