package com.norlebex.drive.dashboard.objects;

import android.app.Activity;
import android.content.Context;
import android.support.v4.app.FragmentManager;
import android.view.View;
import android.view.ViewGroup;

import com.norlebex.drive.dashboard.views.InstrumentView;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

/**
 * This class manages a set of InstrumentView objects
 */
public class InstrumentViewManager {

    /**
     * Held weakly so this manager does not keep a finished activity alive. Every use must check
     * get() for null first.
     */
    private final WeakReference<Activity> context;
    private View.OnClickListener clickListener;
    private View.OnLongClickListener longClickListener;
    private FragmentManager fragmentManager;

    /**
     * With this constructor fragmentManager stays null, and createInstrumentViews passes null to
     * each new view.
     */
    public InstrumentViewManager(Activity context, View.OnClickListener mClickListener, View.OnLongClickListener mOnLongClickListener) {
        this.context = new WeakReference<Activity>(context);
        this.clickListener = mClickListener;
        this.longClickListener = mOnLongClickListener;
    }

    public InstrumentViewManager(Activity context, View.OnClickListener mClickListener, View.OnLongClickListener mOnLongClickListener,
                                 FragmentManager fragmentManager) {
        this(context, mClickListener, mOnLongClickListener);
        this.fragmentManager = fragmentManager;
    }

    /**
     * Add a predefined series of InstrumentView objects to a provided view container.
     *
     * This method accounts for the case where the provided InstrumentView objects may already be
     * attached to a parent view. The view is removed from the discovered parent, if any.
     * @param rootLayout View Layout to use as the container
     * @param views List of views to attach
     */
    public void addInstrumentViews(ViewGroup rootLayout, ArrayList<InstrumentView> views) {
        // A view that is already inside rootLayout is detached and appended again, so the views
        // always end up in list order.
        for (InstrumentView view : views) {

            //First see if the enumerated view has a parent and remove it if so
            ViewGroup parent = (ViewGroup) view.getParent();
                // addView throws if the child still has a parent, so the view must be detached
                // first.
                if (parent != null) {
                    // Remove the view from the parent
                    parent.removeView(view);
                }

            //refresh the state of the view
            view.refresh();

            rootLayout.addView(view);
        }
    }

    /**
     * Create as many instrument views are as there are instruments to display
     *
     * @param context       Context to attach
     * @param instruments   Instruments to display
     * @param views         List of views to work against
     */
    public void createInstrumentViews(Context context, List<Instrument> instruments, List<InstrumentView> views) {
        // New views are appended and existing entries in views are kept. Each call therefore adds
        // one view per instrument.
        InstrumentView instrumentView;
        for (Instrument instrument : instruments) {
            instrumentView = new InstrumentView(context, instrument, fragmentManager);

            instrumentView.setOnClickListener(clickListener);
            instrumentView.setOnLongClickListener(longClickListener);
            views.add(instrumentView);
        }
    }

    /**
     * Update each of the provided views to the instrument at its position.
     * <p/>
     * Set the locked flag
     *
     * @param currentInstrumentPositions    Instruments to attach
     * @param isLocked                      Is the dashboard locked?
     * @param views                         List of views to work against
     */
    public void createPolicySetInstrumentViews(LinkedHashMap<String, InstrumentKey> currentInstrumentPositions, boolean isLocked, List<InstrumentView> views) {
        int positionIndex = 0;
        for (InstrumentView view : views) {

             // showIfMissing is false here, so a view whose key cannot be loaded keeps the
             // instrument it already shows.
             updateToCurrentPolicySetInstrument(view, currentInstrumentPositions.get(InstrumentPolicyManager.INSTRUMENT_POLICY_PREFIX + positionIndex),false);

              // The flag is set directly. Unlike setLock, this never hides or refreshes an
              // instrument.
              view.isLocked = isLocked;
              positionIndex++;
        }
    }

    /**
     * Update the provided InstrumentView with the provided Instrument, loading it from the repository if necessary
     *
     * @param view              Instrument view to be updated
     * @param instrumentKey     The requested instrument key to display in the view, may be null for empty view
     * @param showIfMissing     If true, the view is cleared when the requested instrument cannot be shown
     */
    public void updateToCurrentPolicySetInstrument(InstrumentView view, InstrumentKey instrumentKey, boolean showIfMissing) {
        // A null key always clears isPolicy. The view itself is cleared only when showIfMissing is
        // true.
        if (instrumentKey != null) {
            //If we are already showing the requested instrument, just set the flag
            if (instrumentKey.equals(view.getInstrumentKey())) {
                // A matching key skips the repository lookup, and the view's instrument is left as
                // it is.
                view.isPolicy = true;
                return;
            }

            // If the activity is gone, the view is left untouched, including its isPolicy flag.
            if (context.get() == null) {
                return;
            }
            //Load the Instrument that exists with the requested key
            Instrument instrument = InstrumentRepository.getInstrument(context.get().getApplication(), instrumentKey);
            if (instrument != null) {
                //We found the requested key
                view.setInstrument(instrument);
                //Set the flag
                view.isPolicy = true;
            } else {
                //Cannot find the requested instrument.
                view.isPolicy = false;
                if (showIfMissing) {
                    view.setInstrument(null);
                }
            }
        } else {
            //No instrument key was requested.
            view.isPolicy = false;

            if (showIfMissing) {
                view.setInstrument(null);
            }
        }
    }

    /**
     * Set the lock status of the views
     *
     * @param views         List of views to be affected
     * @param isLoocked     Is the view locked?
     */
    public void setLock(List<InstrumentView> views, boolean isLoocked) {
        for (InstrumentView view : views) setLock(view, isLoocked);
    }

    /**
     * Set lock on a single InstrumentView
     *
     * @param view          View to be updated
     * @param isLoocked     Locked status
     */
    public void setLock(InstrumentView view, boolean isLoocked) {

        // Locking removes any instrument not set by the policy. Unlocking never puts it back.
        view.isLocked = isLoocked;
        //If we are going to lock our screen and this instrument wasn't set by the policy nor empty, hide it
        if (isLoocked && !view.isPolicy && view.getInstrument() != null) {
            // An empty view is refreshed whether locking or unlocking. A view cleared just above
            // is not refreshed in the same call.
            view.setInstrument(null);
        } else if (view.getInstrument() == null){
            view.refresh();
        }
    }

}
