/*
 * Shows or hides a view with a short animation: on API 21 and later a circular reveal that grows
 * from or shrinks to the view's centre, and on older versions an alpha fade. animateViewTransition
 * picks the branch by SDK level. Each hide sets the view GONE from an animation-end listener, so
 * the view keeps its space until the animation has run.
 */
package com.renrorel.drive.lib.helper;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.os.Build;
import android.support.annotation.RequiresApi;
import android.view.View;
import android.view.ViewAnimationUtils;

public final class AnimationHelper
{

    /**
     * Durations in milliseconds, as passed to setDuration. INSTANT is the 1 ms alpha pass that
     * puts off the reveal until after one animation.
     */
    public static final int INSTANT = 1;
    public static final int SHORT = 150;
    public static final int MEDIUM = 300;
    public static final int LONG = 500;

    private AnimationHelper()
    {

    }

    public static void animateViewTransition(boolean visible, View view)
    {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
        {
            AnimationHelper.animateViewTransitionMaterial(visible, view);
        }
        else
        {
            AnimationHelper.animateViewTransitionNonMaterial(visible, view);
        }
    }

    private static void animateViewTransitionNonMaterial(boolean visible, final View view)
    {
        if (visible)
        {
            // Alpha is set to zero before VISIBLE so the view does not flash at full opacity. This
            // fade-in keeps the animator's default duration.
            view.setAlpha(0f);
            view.setVisibility(View.VISIBLE);
            view.animate().alpha(1f);
        }
        else
        {
            view.animate()
                    .alpha(0)
                    .setDuration(SHORT)
                    .setListener(new AnimatorListenerAdapter()
                    {
                        @Override
                        public void onAnimationEnd(Animator animation)
                        {
                            super.onAnimationEnd(animation);
                            view.setVisibility(View.GONE);
                            // view.animate() returns the same animator for this view, so the
                            // listener is removed here; otherwise it would hide the view again at
                            // the end of any later animation.
                            view.animate().setListener(null);
                        }
                    });
        }
    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    private static void animateViewTransitionMaterial(boolean visible, final View view)
    {
        if (visible)
        {
            view.setAlpha(0f);
            view.setVisibility(View.INVISIBLE);
            // The reveal starts from the end of this 1 ms pass, so width and height are read then
            // rather than at call time. The view stays INVISIBLE until the reveal starts.
            view.animate().alpha(1f).setDuration(INSTANT).setListener(new AnimatorListenerAdapter()
            {
                @Override
                public void onAnimationEnd(Animator animation)
                {
                    int cx = view.getWidth() / 2;
                    int cy = view.getHeight() / 2;

                    // The distance from the centre to a corner, so the circle covers the whole
                    // view. A 200x100 view gives cx 100, cy 50 and a radius of about 111.8.
                    float finalRadius = (float) Math.hypot(cx, cy);

                    Animator anim = ViewAnimationUtils.createCircularReveal(view, cx, cy, 0, finalRadius).setDuration(SHORT);
                    view.setVisibility(View.VISIBLE);
                    anim.start();
                }
            });
        }
        else
        {
            int cx = view.getWidth() / 2;
            int cy = view.getHeight() / 2;

            float initialRadius = (float) Math.hypot(cx, cy);
            // Shrinks from the covering radius to 0. GONE is set only when the reveal ends.
            Animator anim = ViewAnimationUtils.createCircularReveal(view, cx, cy, initialRadius, 0).setDuration(SHORT);

            anim.addListener(new AnimatorListenerAdapter()
            {
                @Override
                public void onAnimationEnd(Animator animation)
                {
                    super.onAnimationEnd(animation);
                    view.setVisibility(View.GONE);
                }
            });
            anim.start();
        }
    }
}
