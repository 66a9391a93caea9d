/*
 * Request body for syncing one segment: the segmentation, either a list of partitions or a single
 * partition, and an optional serializable filter. Each constructor that takes arguments fills
 * exactly one of partitions and partition and leaves the other null.
 */
package com.renrorel.drive.modules.datasync.data;

import com.google.gson.reflect.TypeToken;

import java.io.Serializable;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

@SuppressWarnings("unused")
public class SyncPartQuery {
	/**
	 * Incremental update indicator
	 */
	public List<PartitionQuery> partitions;

	public PartitionQuery partition;

	/**
	 * Data source segmentation.
	 */
	public SegmentationData segment;

	/**
	 * Sync filter
	 */
	public Serializable filter;

	/**
	 * Gson type for an ArrayList of SyncPartQuery; the anonymous TypeToken subclass keeps the
	 * element type that erasure would otherwise drop.
	 */
	public static final Type SimpleList = new TypeToken<ArrayList<SyncPartQuery>>() {
	}.getType();

	/**
	 * limit becomes the count of the single PartitionQuery placed in the new list.
	 */
	public SyncPartQuery(SegmentationData segment, String digest, float lower, float upper, int limit) {
		this.segment = segment;
		this.partitions = new ArrayList<>();
		this.partitions.add(new PartitionQuery(lower, upper, digest, limit));
	}
	
	public SyncPartQuery(SegmentationData segment, List<PartitionQuery> partitions) {
		this.segment = segment;
		this.partitions = partitions;
	}
	
	/**
	 * The digest is passed as null, so this partition carries no digest.
	 */
	public SyncPartQuery(SegmentationData segment, float lower, float upper) {
		this.segment = segment;
		this.partition = new PartitionQuery(lower, upper, null);
	}
	
	/**
	 * partitions and partition are printed only when they are non-null.
	 */
	@Override
	public String toString() {
		return "SyncPartQuery{" +
                "segment=" + segment +
                (partitions != null ? ", partitions="+ partitions :"") +
                (partition != null ? ", partition=" + partition  :"") +
                ", filter=" + filter +
                '}';
	}

	public SyncPartQuery() {

	}

	public void setSegment(SegmentationData segment) {
		this.segment = segment;
	}

	public void setFilter(Serializable filter) {
		this.filter = filter;
	}
}
