package com.norlebex.drive.dashboard.helpers;

import android.app.Activity;
import android.app.Fragment;
import android.os.Build;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.DialogFragment;
import android.view.View;

import java.lang.reflect.Modifier;
import java.util.concurrent.atomic.AtomicInteger;

public final class Helpers {

    private Helpers() {
    }

    /**
     * Indicates whether referencing the given object may indirectly result in a memory leak.
     *
     * @param object any object.
     * @return true if the object might leak, else false.
     */
    public static boolean mightLeak(Object object) {
        Class<?> clazz = object.getClass();
        // A non-static member class holds a hidden reference to its enclosing instance, so keeping
        // such an object alive also keeps the outer object alive. The next three checks apply the
        // same rule to anonymous, local and synthetic classes.
        if (clazz.isMemberClass() && !Modifier.isStatic(clazz.getModifiers())) {
            return true;
        }
        if (clazz.isAnonymousClass() && !Modifier.isStatic(clazz.getModifiers())) {
            return true;
        }
        if (clazz.isLocalClass() && !Modifier.isStatic(clazz.getModifiers())) {
            return true;
        }
        if (clazz.isSynthetic() && !Modifier.isStatic(clazz.getModifiers())) {
            return true;
        }
        // Activities, fragments and views are tied to a screen's lifetime. Holding any of them
        // past that lifetime keeps the whole object graph reachable.
        return object instanceof Activity
                || object instanceof ActivityCompat
                || object instanceof Fragment
                || object instanceof android.support.v4.app.Fragment
                || object instanceof DialogFragment
                || object instanceof android.app.DialogFragment
                || object instanceof View;
    }

    private static final AtomicInteger ATOMIC_INTEGER = new AtomicInteger(1);

    /**
     * Generate a value suitable for use in {@link View#setId}.
     * This value will not collide with ID values generated at build time by aapt for R.id.
     *
     * @return a generated ID value.
     */
    public static int generateViewId() {
        // View.generateViewId exists from API 17. Older versions use the local counter below,
        // which yields 1, 2, … up to 0x00FFFFFF and then restarts at 1.
        if (Build.VERSION.SDK_INT >= 17) {
            return View.generateViewId();
        } else {
            // Retry whenever another thread moved the counter between get and compareAndSet. This
            // way concurrent callers never receive the same value from one pass.
            for (; ; ) {
                final int result = ATOMIC_INTEGER.get();
                // aapt-generated IDs have the high byte nonzero; clamp to the range under that.
                int newValue = result + 1;
                if (newValue > 0x00FFFFFF) newValue = 1; // Roll over to 1, not 0.
                if (ATOMIC_INTEGER.compareAndSet(result, newValue)) {
                    return result;
                }
            }
        }
    }

}
