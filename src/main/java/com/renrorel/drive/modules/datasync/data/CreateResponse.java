/*
 * Response of a single create call, carrying the id of the new record.
 */
package com.renrorel.drive.modules.datasync.data;

public class CreateResponse {
	public String id;
}
