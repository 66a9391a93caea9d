/*
 * Contract for any object that can report a string identifier.
 */
package com.renrorel.drive.modules.masterdata.data;

public interface IdProvider {
	String getId();
}
