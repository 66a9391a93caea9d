/*
 * Holds the result of comparing one sync segment between client and server, split into partitions.
 * Each PartitionResult covers a float range from lower to upper, with its item count and whether
 * the client and server digests agree. isResultOf pairs a result with the query for the same
 * segment.
 */
package com.renrorel.drive.modules.datasync.data;

import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

public class SyncPartResult {

    /**
     * Gson type for reading a JSON array into an ArrayList of these results; the anonymous
     * TypeToken subclass keeps the generic argument at runtime.
     */
    public static final Type SimpleList = new TypeToken<ArrayList<SyncPartResult>>() {
    }.getType();

    public SegmentationData segment;

    public List<PartitionResult> partitions;

    /**
     * Matches on segment equality alone; sq.segment must be non-null because equals is called on
     * it.
     */
    public boolean isResultOf(SyncPartQuery sq) {
        return sq.segment.equals(this.segment);
    }

    @Override
    public String toString() {
        return "SyncPartResult{" +
                "segment=" + segment +
                ", partitions=" + partitions +
                '}';
    }

    public static class PartitionResult {
        public float lower;
        public float upper;

        public boolean match;

        public String serverDigest;
        public String clientDigest;

        public int count;

        @Override
        public String toString() {
            // Digests are printed only on a mismatch, e.g. lower 0, upper 0.5, count 12 and match
            // true print "0.0-0.5, count=12 match".
            return lower + "-" + upper + ", count=" + count +
                    ((match) ? " match" : " mismatch: clientDigest=" + clientDigest + ", serverDigest=" + serverDigest);
        }
    }

}
