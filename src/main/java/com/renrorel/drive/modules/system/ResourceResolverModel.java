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
	 * Looks up a resource id by type and name at run time instead of by constant.
	 */
	int getId(final String type, final String name);

	int getColor(@ColorRes int id);

	/**
	 * quantity selects the plural form, and formatParams fill the chosen string.
	 */
	String getQuantityString(final @PluralsRes int id, int quantity, final Object... formatParams);

	String getQuantityString(final @PluralsRes int id, int quantity);
}
