/*
 * Result of a bulk create call: a total, the ids created and the ids updated, and one BulkError
 * per failed item giving its id, message and status code.
 */
package com.renrorel.drive.modules.datasync.data;

import java.util.List;

public class BulkCreateResponse {
	public int total;
	public List<String> created;
	public List<String> updated;
	public List<BulkError> errors;

	public static class BulkError{
		public String id;
		public String error;
		public int statusCode;

		@Override
		public String toString() {
			return "BulkError{" +
					"id='" + id + '\'' +
					", error='" + error + '\'' +
					", statusCode=" + statusCode +
					'}';
		}
	}
}
