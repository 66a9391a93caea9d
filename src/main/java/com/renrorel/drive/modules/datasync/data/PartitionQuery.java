/*
 * Query for one resolve-ID range of a synchronized collection, carrying the client's digest and a
 * record limit; SyncPartQuery wraps one or more of these.
 */
package com.renrorel.drive.modules.datasync.data;

/**
 * QueryObject for the synchronization partition.
 */
public class PartitionQuery {

	public PartitionQuery() {
	
	}
	
	public PartitionQuery(float lower, float upper) {
		this.lower = lower;
		this.upper = upper;
	}
	
	public PartitionQuery(float lower, float upper, String digest) {
		this.lower = lower;
		this.upper = upper;
		this.digest = digest;
	}
	
	public PartitionQuery(float lower, float upper, String digest, int count) {
		this.lower = lower;
		this.upper = upper;
		this.digest = digest;
		this.count = count;
	}
	
	/**
	 * Copies clientDigest as the digest. count stays 0 here and in every constructor that takes no
	 * count.
	 */
	public PartitionQuery(SyncPartResult.PartitionResult result) {
		this.lower = result.lower;
		this.upper = result.upper;
	    this.digest = result.clientDigest;
    }

	public float lower;
	
	public float upper;
	
	/**
	 * Digest or <code>null</code>
	 */
	public String digest;
	
	/**
	 * The max number of records returned by request
	 */
	public int count;

    /**
     * count is not printed.
     */
    @Override
    public String toString() {
        return "PartitionQuery{" +
                "lower=" + lower +
                ", upper=" + upper +
                ", digest='" + digest + '\'' +
                '}';
    }
}
