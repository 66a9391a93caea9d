/*
 * Small locale utilities: a US-country test for imperial units, plural-aware formatting through
 * Android resources, and building a Locale from a language string on any API level.
 */
package com.norlebex.drive.lib.helpers;

import android.content.Context;
import android.os.Build;

import com.auth0.jwt.internal.org.apache.commons.lang3.LocaleUtils;
import com.norlebex.drive.lib.lambda.Func1;

import java.util.Locale;

public final class LocaleHelper {

    private LocaleHelper() {
    }

    public static boolean isImperial() {
        return Locale.US.getCountry().equals(Locale.getDefault().getCountry());
    }

    /**
     * The quantity is passed twice, once to choose the plural form and once as the format
     * argument.
     */
    public static String formatQuantity(final Context context, final int pluralResId, final int quantity) {
        return context.getResources().getQuantityString(pluralResId, quantity, quantity);
    }

    /**
     * Before Lollipop the whole string is used as the language, so a tag like "en-US" is not split
     * into language and country.
     */
    public static Locale createLocale(final String lang) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            return Locale.forLanguageTag(lang);
        } else {
            return new Locale(lang);
        }
    }

    public static Func1<String, Boolean> localValidator() {
        return s -> s == null ? false : LocaleUtils.isAvailableLocale(LocaleHelper.createLocale(s));
    }
}
