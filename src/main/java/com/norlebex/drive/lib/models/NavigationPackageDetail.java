package com.norlebex.drive.lib.models;

import android.content.ContextWrapper;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;

import java.util.List;
import java.util.regex.Pattern;

/**
 * One launchable activity paired with the strategy key used to build its intent. Equality covers
 * only package and class, while ordering is by display label.
 */
public class NavigationPackageDetail implements Comparable {

	public String name;
	public String strategyKey;
	public String packageName;
	public String className;
	
	/** The delimiter to use between the serialized fields */
	private static final String DELIMITER = "|";
	
	/**
	 * Create a new {@link NavigationPackageDetail} from a serialized string. If the object is not successfully
	 * constructed, then null will be returned. This could mean the application is no longer installed, or does
	 * not have a matching key in the {@link com.norlebex.drive.lib.models.NavigationStrategy NavigationStrategy} map.
	 * @param context the context that can be used to access the necessary services
	 * @param serialized the serialized string to read the navigation detail from
	 * @return a newly constructed object, or null if the target application is now not available
	 */
	public static NavigationPackageDetail create(ContextWrapper context, String serialized) {
		// Pattern.quote is needed because split takes a regex, and a bare "|" would match the
		// empty string. Trailing empty fields are dropped by split, so "key|pkg|" gives 2 parts
		// and returns null.
		String[] parts = serialized.split(Pattern.quote(DELIMITER));
		
		// Any "|" inside a field also changes the count, so such values cannot round-trip through
		// getKey.
		if (parts.length != 3) {
			return null;
		}
		
		
		NavigationPackageDetail instance = new NavigationPackageDetail();
		instance.strategyKey = parts[0];
		instance.packageName = parts[1];
		instance.className = parts[2];
		
		Intent instanceIntent = new Intent();
		// An explicit component, so resolveActivity checks only this exact activity.
		instanceIntent.setClassName(instance.packageName, instance.className);
		
		PackageManager pm = context.getPackageManager();
		ResolveInfo resolveInfo = pm.resolveActivity(instanceIntent, 0);
		if (resolveInfo == null) {
			return null;
		}
		
		instance.name = resolveInfo.loadLabel(pm).toString();
		
		return instance.isInstalled(context) ? instance : null;
		
	}
	
	/**
	 * Check if the navigation detail can still be used (ie the application is installed, and the strategy
	 * key exists in {@link com.norlebex.drive.lib.models.NavigationStrategy NavigationStrategy}).
	 * @param context the context that can be used to access the necessary services
	 * @return <code>true</code> if the object can still be used, <code>false</code> otherwise
	 */
	public boolean isInstalled(ContextWrapper context) {
		if (!NavigationStrategy.getNavigationStrategy().containsKey(strategyKey)) {
			return false;
		}
		
		// The coordinates are placeholders. Only whether the strategy's intent, aimed at this
		// component, still resolves matters here.
		Intent intentToQuery = NavigationStrategy.getNavigationStrategy().get(strategyKey).getIntent(0.0, 0.0, packageName, className);
		PackageManager pm = context.getPackageManager();
		List<ResolveInfo> activities = pm.queryIntentActivities(intentToQuery, 0);
		return activities.size() > 0;
	}
	
	@Override
	public boolean equals(Object o) {
		if (this == o) return true;
		if (o == null || getClass() != o.getClass()) return false;
		
		NavigationPackageDetail that = (NavigationPackageDetail) o;
		
		// strategyKey and name are excluded on purpose, so the same activity found through two
		// strategies counts as one entry in listNavigationPackageDetail.
		if (className != null ? !className.equals(that.className) : that.className != null) return false;
		if (packageName != null ? !packageName.equals(that.packageName) : that.packageName != null) return false;
		
		return true;
	}
	
	
	@Override
	public int hashCode() {
		int result = packageName != null ? packageName.hashCode() : 0;
		result = 31 * result + (className != null ? className.hashCode() : 0);
		return result;
	}

	@Override
	public int compareTo(Object another) {
		// Non-detail objects compare as equal rather than throwing.
		if (!(another instanceof NavigationPackageDetail)) {
			return 0;
		}

		NavigationPackageDetail anotherFavorite = (NavigationPackageDetail) another;
		return name.compareTo(anotherFavorite.name);
	}
	
	public String toString() {
		return name;
	}

	/*
	 * Returns the serialized key of this object, as read back by create.
	 */
	public String getKey() {
		return strategyKey + DELIMITER + packageName + DELIMITER + className;
	}

}
