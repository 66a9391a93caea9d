package com.renrorel.drive.modules.system;

import android.support.annotation.ColorRes;
import android.support.annotation.PluralsRes;
import android.support.annotation.StringRes;

public interface ResourceResolverModel  {

	/**
	 * Return a string already formatted with the given parameters.
	 */
	String getString(final @StringRes int resId, final Object... formatParams);

	String getString(final @StringRes int resId);

	int getInteger(final @StringRes int resId);

	/**
	 * Looks up a resource id by name and type (e.g. "string") at run time instead of by constant;
	 * 0 when there is none.
	 */
	int getId(final String name, final String type);

	int getColor(@ColorRes int id);

	/**
	 * quantity selects the plural form, and formatParams fill the chosen string.
	 */
	String getQuantityString(final @PluralsRes int id, int quantity, final Object... formatParams);

	String getQuantityString(final @PluralsRes int id, int quantity);
}
