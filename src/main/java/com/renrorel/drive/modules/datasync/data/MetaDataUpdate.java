/*
 * Serializable metadata for a collection on a service: its digest and segmentation. toString
 * prints only serviceId and collectionName.
 */
package com.renrorel.drive.modules.datasync.data;

import java.io.Serializable;

public class MetaDataUpdate implements Serializable {
    private static final long serialVersionUID = 1L;

	public String collectionName;

	public String digest;

    public String serviceId;

    public String segmentation;

    public String getDigest() {
        return digest;
    }

	@Override
	public String toString() {
		return "MetaDataUpdate{" +
			"serviceId='" + serviceId + '\'' +
			", collectionName='" + collectionName + '\'' +
			'}';
	}
}
