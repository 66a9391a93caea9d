/*
 * Holds an account's inspection settings: a certification flag and a list of inspection managers.
 * There are no setters, so a default-constructed instance reports false and a null list.
 */
package com.renrorel.drive.modules.dvir.data;

import java.io.Serializable;
import java.util.ArrayList;

public class DvirAccountSettings implements Serializable {
	private static final long serialVersionUID = 1L;

	private boolean certification;
	private ArrayList<InspectionManager> inspectionManagers;


	public DvirAccountSettings() {
	}

	public boolean hasCertification() {
		return this.certification;
	}

	public ArrayList<InspectionManager> getInspectionManagers() {
		return this.inspectionManagers;
	}
}
