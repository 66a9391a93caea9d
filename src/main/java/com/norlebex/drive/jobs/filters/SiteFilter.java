/*
 * Keeps only the jobs whose active step site id matches the given site's _id, in input order, and
 * labels itself with that site in toString.
 */
package com.norlebex.drive.jobs.filters;

import com.norlebex.drive.jobs.models.Job;
import com.norlebex.drive.jobs.models.Site;
import com.norlebex.drive.lib.helpers.StringHelper;

import java.util.ArrayList;
import java.util.List;

public class SiteFilter implements IJobFilter {
	private Site site;
	
	public SiteFilter(Site site) {
		this.site = site;
	}

	public Job[] filter(Job[] in) {
		List<Job> l = new ArrayList<Job>();
		for (Job job : in) {
			if (StringHelper.equals(job.activeStepSiteId, site._id))
				l.add(job);
		}
		
		// A new array is returned even when nothing matches, so callers get an empty array rather
		// than null.
		return l.toArray(new Job[0]);
	}
	
	public String toString() {
		return "Site: " + site.toString();
	}
}
