/*
 * Collects the container name and, in the order they are added, each stored blob's name, uri and
 * snapshot id.
 */
package com.renrorel.drive.android.modules.storage.data;

import java.util.ArrayList;
import java.util.List;

/**
 * What one upload to blob storage produced: the container and each blob stored in it.
 */
public class BlobStorageResult {

    public static class Blob {
        public final String name;
        public final String uri;
        public final String snapshotId;

        /**
         * Package-private, so code outside this package gets blobs only through addBlob.
         */
        Blob(String name, String uri, String snapshotId) {
            this.name = name;
            this.uri = uri;
            this.snapshotId = snapshotId;
        }

        @Override
        public String toString() {
            return name + " " + uri;
        }
    }

    private String containerName;
    private final List<Blob> blobs = new ArrayList<>();

    public String getContainerName() {
        return containerName;
    }

    public void setContainerName(String containerName) {
        this.containerName = containerName;
    }

    public void addBlob(String name, String uri, String snapshotId) {
        blobs.add(new Blob(name, uri, snapshotId));
    }

    public List<Blob> getBlobs() {
        // Returns the live list, so a caller's changes show in this result.
        return blobs;
    }

    @Override
    public String toString() {
        // Prints the container, then each blob as name and uri; the snapshot id is left out.
        return containerName + " " + blobs;
    }
}
