/*
 * Opens script files packaged in the app's assets under a base path, "js" unless another is given,
 * and returns an InputStream that the caller must close, or null when the asset cannot be opened.
 */
package com.renrorel.drive.android.modules.javascript;

import android.content.Context;
import android.content.res.AssetManager;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.renrorel.drive.modules.javascript.FileResolver;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class AssetFileResolver implements FileResolver {
    private static final Logger log = LoggerFactory.getLogger(AssetFileResolver.class);
    /**
     * Default asset folder, used by the one-argument constructor.
     */
    private static final String BASE_PATH = "js";
    @NonNull
    private final String basePath;
    private final AssetManager assets;

    public AssetFileResolver(@NonNull Context context) {
        this(context, BASE_PATH);
    }

    public AssetFileResolver(@NonNull Context context, @NonNull String basePath) {
        this.assets = context.getAssets();
        this.basePath = basePath;
    }

    @Nullable
    @Override
    public InputStream resolve(@NonNull String script) {
        try {
            // The base path and script name are joined with no separator added, so "js" with
            // "/app.js" opens "js/app.js", while "app.js" would open "jsapp.js".
            return assets.open(basePath + script);
        } catch (FileNotFoundException e) {
            log.info("unable to resolve " + script + " locally");
        } catch (IOException e) {
            log.error("unable to resolve " + script + " locally", e);
        }
        return null;
    }
}
