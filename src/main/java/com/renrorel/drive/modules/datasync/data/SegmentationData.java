/*
 * Describes which data segment a sync request covers: account, division, vehicle, user and job
 * IDs, plus an anchor and a time to live. The static factories each set one segment kind and leave
 * the other fields null. equals and hashCode compare only the five IDs.
 */
package com.renrorel.drive.modules.datasync.data;

import com.renrorel.drive.modules.context.data.ADT;

import java.util.Date;

@SuppressWarnings("UnusedDeclaration")
public class SegmentationData {
	protected String anchor;
	protected String accountId;
	protected String divisionId;
	protected String vehicleId;
	protected String userId;
	protected String jobId;
	protected Long timeToLive;
	
	/**
	 * Example: AccountSegmentationData("A", null) yields account A with every other ID null, and
	 * it equals any other instance built the same way.
	 */
	public static SegmentationData AccountSegmentationData(String accountId, String divisionId) {
		SegmentationData data = new SegmentationData();
		data.setAccountId(accountId);
		data.setDivisionId(divisionId);
		return data;
	}

	/**
	 * A null ADT yields an instance with all IDs null rather than throwing.
	 */
	public static SegmentationData AccountSegmentationData(ADT adt) {
		if(adt == null) return AccountSegmentationData(null, null);
		return AccountSegmentationData(adt.getAccountId(), adt.getDivisionId());
	}
	
	public static SegmentationData VehicleSegmentationData(String vehicleId) {
		SegmentationData data = new SegmentationData();
		data.setVehicleId(vehicleId);
		return data;
	}

	public static SegmentationData VehicleDateSegmentationData(String vehicleId, Date since) {
        SegmentationData data = new SegmentationData();
        data.setVehicleId(vehicleId);
        return data;
	}

	public static SegmentationData UserSegmentationData(String userId) {
		SegmentationData data = new SegmentationData();
		data.setUserId(userId);
		return data;
	}

	public SegmentationData() {}
	
	/**
	 * anchor, jobId and timeToLive are not printed.
	 */
	@Override
	public String toString() {
		return "SegmentationData: {" 
                + "account:" + accountId
                + " divisionId:" + divisionId
                + " vehicleId:" + vehicleId
                + " userId:" + userId
				+ "}";
	}
	
	/**
	 * anchor has no setter in this class.
	 */
	public String getAnchor() {
		return anchor;
	}

	public String getAccountId() {
		return accountId;
	}
	
	public String getDivisionId() {
		return divisionId;
	}

	public String getVehicleId() {
		return vehicleId;
	}
	
	public String getUserId() {
		return userId;
	}

	public String getJobId() {
		return jobId;
	}

	public void setAccountId(String accountId) {
		this.accountId = accountId;
	}
	
	public void setDivisionId(String divisionId) {
		this.divisionId = divisionId;
	}

	public void setVehicleId(String vehicleId) {
		this.vehicleId = vehicleId;
	}
	
	public void setUserId(String userId) {
		this.userId = userId;
	}

	public void setJobId(String jobId) {
		this.jobId = jobId;
	}

	/**
	 * timeToLive is a boxed Long, so null means no value was given; it plays no part in equals or
	 * hashCode.
	 */
	public void setTimeToLive(Long timeToLive) {
		this.timeToLive = timeToLive;
	}

	public Long getTimeToLive() {
		return timeToLive;
	}

	/**
	 * anchor and timeToLive are ignored, so two instances that differ only in those fields are
	 * equal.
	 */
	@Override
	public boolean equals(final Object o) {
		if (this == o) return true;
		if (o == null || getClass() != o.getClass()) return false;

		final SegmentationData that = (SegmentationData) o;

		if (accountId != null ? !accountId.equals(that.accountId) : that.accountId != null) return false;
		if (divisionId != null ? !divisionId.equals(that.divisionId) : that.divisionId != null) return false;
		if (vehicleId != null ? !vehicleId.equals(that.vehicleId) : that.vehicleId != null) return false;
		if (userId != null ? !userId.equals(that.userId) : that.userId != null) return false;
		return !(jobId != null ? !jobId.equals(that.jobId) : that.jobId != null);
	}

	/**
	 * Combines the same five fields as equals with the multiplier 31. Null fields contribute 0, so
	 * an instance with all IDs null hashes to 0.
	 */
	@Override
	public int hashCode() {
		int result = accountId != null ? accountId.hashCode() : 0;
		result = 31 * result + (divisionId != null ? divisionId.hashCode() : 0);
		result = 31 * result + (vehicleId != null ? vehicleId.hashCode() : 0);
		result = 31 * result + (userId != null ? userId.hashCode() : 0);
		result = 31 * result + (jobId != null ? jobId.hashCode() : 0);
		return result;
	}
}
