/*
 * Reads a float-valued dimension resource, resolving references first because the third argument
 * of getValue is true.
 */
package com.norlebex.drive.lib.helpers;

import android.content.Context;
import android.support.annotation.DimenRes;
import android.util.TypedValue;

public class ResourceValueHelper {
    static float readFloat(Context context, @DimenRes int resId) {
        TypedValue typedValue = new TypedValue();
        context.getResources().getValue(resId, typedValue, true);
        return typedValue.getFloat();
    }
}
