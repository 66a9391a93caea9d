/*
 * Serializable defect entry holding a code, a name and a severity stored as lowercase text. The
 * Severity enum converts between that text and its constants. The class also provides status
 * strings and a Gson list type for parsing JSON arrays of defects.
 */
package com.renrorel.drive.modules.dvir.data;

import com.google.gson.reflect.TypeToken;

import java.io.Serializable;
import java.lang.reflect.Type;
import java.util.ArrayList;

public class DvirDefect implements Serializable {
	private static final long serialVersionUID = 1L;
	public static final Type SimpleList = new TypeToken<ArrayList<DvirDefect>>(){}.getType();

	/**
	 * The constant name and the stored text differ ("completed"), so statuses should be compared
	 * through these constants.
	 */
	public static final String STATUS_FIXED = "completed";
	public static final String STATUS_NOT_REQUIRED = "not_required";
	public static final String STATUS_PENDING = "pending";

	public enum Severity {
		HIGH("high"),
		NORMAL("normal");

		private String severityText;

		Severity(String severityText) {
			this.severityText = severityText;
		}

		/**
		 * Linear search over the constants. It returns null for unknown text and for null input,
		 * because equals returns false for null.
		 */
		public static Severity getSeverity(String text) {
			for (Severity severity : Severity.values()) {
				if (severity.severityText.equals(text)) {
					return severity;
				}
			}
			return null;
		}

		public String toString() {
			return this.severityText;
		}
	}

	protected String code;
	protected String name;
	/**
	 * Kept as text, so unrecognized values survive storage but make getSeverity return null.
	 */
	protected String severity;

	public DvirDefect() {
	}

	/**
	 * severity.toString() stores "high" or "normal". A null Severity throws a NullPointerException
	 * here and in setSeverity.
	 */
	public DvirDefect(String name, Severity severity) {
		this.name = name;
		this.severity = severity.toString();
	}

	public String getDefectCode() {
		return this.code;
	}

	public void setDefectCode(String code) {
		this.code = code;
	}

	public String getName() {
		return this.name;
	}

	public Severity getSeverity() {
		return Severity.getSeverity(this.severity);
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setSeverity(Severity severity) {
		this.severity = severity.toString();
	}

	@Override
	public String toString() {
		return "DvirDefect: " + this.name;
	}
}
