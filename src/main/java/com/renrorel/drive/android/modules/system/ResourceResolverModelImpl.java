/*
 * Each call forwards to the application context or its resources.
 */
package com.renrorel.drive.android.modules.system;

import android.app.Application;
import android.support.v4.content.ContextCompat;

import com.renrorel.drive.modules.system.ResourceResolverModel;

/**
 * Resolves resources of the application's package.
 */
public class ResourceResolverModelImpl implements ResourceResolverModel {

    private final Application application;

    public ResourceResolverModelImpl(Application application) {
        this.application = application;
    }

    @Override
    public String getString(int resId, Object... formatParams) {
        // formatParams fill the string's format placeholders in order.
        return application.getString(resId, formatParams);
    }

    @Override
    public String getString(int resId) {
        return application.getString(resId);
    }

    @Override
    public int getInteger(int resId) {
        return application.getResources().getInteger(resId);
    }

    @Override
    public int getId(String name, String type) {
        // Looks a resource up by name and type in this package; getIdentifier returns 0 when there
        // is none.
        return application.getResources().getIdentifier(name, type, application.getPackageName());
    }

    @Override
    public int getColor(int id) {
        // ContextCompat uses the theme-aware color lookup where the platform provides it.
        return ContextCompat.getColor(application, id);
    }

    @Override
    public String getQuantityString(int id, int quantity, Object... formatParams) {
        // quantity only picks the plural form and formatParams fill it, so to show the count
        // itself it must also be among formatParams.
        return application.getResources().getQuantityString(id, quantity, formatParams);
    }

    @Override
    public String getQuantityString(int id, int quantity) {
        return application.getResources().getQuantityString(id, quantity);
    }
}
