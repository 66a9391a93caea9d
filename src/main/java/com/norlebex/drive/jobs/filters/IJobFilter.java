/*
 * Contract for objects that take an array of jobs and return a narrowed array of jobs.
 */
package com.norlebex.drive.jobs.filters;

import com.norlebex.drive.jobs.models.Job;

public interface IJobFilter {
	Job[] filter(Job[] in);
}
