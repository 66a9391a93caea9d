/*
 * Supplies file contents by path; a null return means this resolver has no such file.
 */
package com.renrorel.drive.modules.javascript;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import java.io.InputStream;

public interface FileResolver {

    @Nullable
    InputStream resolve(@NonNull String file);

}
