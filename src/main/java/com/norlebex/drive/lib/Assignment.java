/*
 * Holds one vehicle assignment: a primary vehicle id, a provisioned flag, trailer ids and the time
 * it was assigned, and moves it across process boundaries as a Parcelable or as a Bundle. Both
 * constructors that take ids normalize the trailers the same way, so an Assignment built in code
 * and one read back from a Parcel compare equal when their ids match. writeToParcel always writes
 * format 4, while the Parcel constructor also accepts older formats, so the write order and the
 * version-4 read path must change together. Without a primary vehicle, the assignment always has
 * an empty trailer array and no provisioned flag.
 */
package com.norlebex.drive.lib;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import com.norlebex.drive.lib.helpers.ArrayHelper;
import com.norlebex.drive.lib.helpers.DateHelper;
import com.norlebex.drive.lib.helpers.StringHelper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class Assignment implements Parcelable {

	private static final Logger log = LoggerFactory.getLogger(Assignment.class);

	/**
	 * May be null: an Assignment built with a null date keeps it, and a format-4 parcel can carry
	 * no date. It takes no part in equals or hashCode.
	 */
	public final Date whenAssigned;

	public final String primaryVehicleId;
	public final boolean isProvisioned;
	public final String[] trailerIds;

	public Assignment() {
		this(null, false, null, null);
	}

	public Assignment(final String primaryVehicleId, final String[] trailerVehicleIds, Date whenAssigned) {
		this(primaryVehicleId, false, trailerVehicleIds, whenAssigned);
	}

	/**
	 * Trailers are kept only when there is a primary vehicle. For example, primary "V1" with
	 * trailers ["V1","T2","T2"] gives the list ["T2","T2"], which then goes through
	 * removeDuplicates; a null primary always yields an empty trailer array, whatever was passed
	 * in.
	 */
	public Assignment(final String primaryVehicleId, final boolean isProvisioned, final String[] trailerVehicleIds, Date whenAssigned) {
		this.primaryVehicleId = primaryVehicleId;
		this.isProvisioned = isProvisioned;
		this.whenAssigned = whenAssigned;
		if (primaryVehicleId != null) {
			// A null trailer array is treated as empty, so trailerIds is never null.
			final List<String> trailers = ArrayHelper.arrayToList(trailerVehicleIds != null ? trailerVehicleIds : new String[0]);
			// List.remove(Object) drops only the first entry equal to the primary id, not every
			// such entry.
			trailers.remove(primaryVehicleId);
			this.trailerIds = ArrayHelper.removeDuplicates(trailers);// Prevent duplicates
		}
		else {
			this.trailerIds = new String[0];
		}
	}

	/**
	 * Reads fields in the order writeToParcel wrote them, branching on the leading format number
	 * so that older parcels stay readable. Every read must stay in step with the writer, or all
	 * later fields come out shifted.
	 */
	public Assignment(Parcel parcel) {
		final int clsVersion = parcel.readInt();

		// Formats below 4 carry an extra int and string before the primary flag; they are read
		// only to skip past them.
		if (clsVersion < 4) {
			parcel.readInt();
			parcel.readString();
		}

		boolean hasPrimaryVehicle = parcel.readInt() == 1;

		if (hasPrimaryVehicle) {
			this.primaryVehicleId = parcel.readString();
			// The && short-circuits, so for format 1 no int is consumed here and the trailer count
			// is read next, as that format expects.
			this.isProvisioned = clsVersion >= 2 && parcel.readInt() != 0;

			final int trailerIdCount = parcel.readInt();

			if (trailerIdCount > 0) {
				final String[] trailerIdsSet = new String[trailerIdCount];
				// The array is sized from the count written just before it. The writer omits the
				// array when the count is 0, which is why this read sits inside the count > 0
				// branch.
				parcel.readStringArray(trailerIdsSet);

				final List<String> trailer1 = ArrayHelper.arrayToList(trailerIdsSet);
				trailer1.remove(this.primaryVehicleId);
				this.trailerIds = ArrayHelper.removeDuplicates(trailer1);// Prevent duplicates
			}
			else {
				this.trailerIds = new String[0];
			}
		}
		else {
			this.primaryVehicleId = null;
			this.isProvisioned = false;
			this.trailerIds = new String[0];
		}

		// Only formats 3 and up carry the date flag. Older parcels get the current time instead of
		// null, so a round trip through an old format changes whenAssigned.
		if (clsVersion > 2) {
			final boolean hasDate = parcel.readInt() == 1;

			if (hasDate) {
				this.whenAssigned = new Date(parcel.readLong());
			}
			else {
				this.whenAssigned = null;
			}
		}
		else {
			this.whenAssigned = new Date();
		}
	}

	/**
	 * Returns the primary id first and then each non-null trailer, e.g. ["V1","T2"]. Without a
	 * primary it always returns an empty array, even if trailers were somehow present.
	 */
	public String[] allVehicleIds() {
		if (this.primaryVehicleId == null) {
			return new String[0];
		}

		final List<String> vehicles = new ArrayList<>();
		vehicles.add(this.primaryVehicleId);

		for(String trailerId: this.trailerIds) {
			if(trailerId != null) {
				vehicles.add(trailerId);
			}
		}

		final String[] vehiclesArray = new String[vehicles.size()];
		vehicles.toArray(vehiclesArray);

		return vehiclesArray;
	}

	public static final Creator<Assignment> CREATOR = new Creator<Assignment>() {
		public Assignment createFromParcel(Parcel source) {
			return new Assignment(source);
		}

		public Assignment[] newArray(int size) {
			return new Assignment[size];
		}
	};

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// Format 4 layout: version, primary flag, then (only with a primary) id, provisioned int,
		// trailer count and the optional array, then the date flag and the optional epoch millis.
		// The date block is written even when there is no primary.
		dest.writeInt(4);//version

		if (this.primaryVehicleId != null) {
			dest.writeInt(1);//hasPrimaryVehicle
			dest.writeString(this.primaryVehicleId);
			dest.writeInt(this.isProvisioned ? 1 : 0);
			dest.writeInt(this.trailerIds.length);

			if (this.trailerIds.length > 0) {
				dest.writeStringArray(this.trailerIds);
			}
		}
		else {
			dest.writeInt(0);//!hasPrimaryVehicle
		}

		if (this.whenAssigned != null) {
			dest.writeInt(1);//hasDate
			dest.writeLong(this.whenAssigned.getTime());
		}
		else {
			dest.writeInt(0);//!hasDate
		}
	}

	/**
	 * Unlike the parcel form, this stores whenAssigned through DateHelper.getUtcTime and writes
	 * the keys whether or not the values are null.
	 */
	public Bundle toBundle(){
		final Bundle bundle = new Bundle();
		bundle.putLong("whenAssigned", DateHelper.getUtcTime(this.whenAssigned));
		bundle.putBoolean("isProvisioned", this.isProvisioned);
		bundle.putString("primaryVehicleId", this.primaryVehicleId);
		bundle.putStringArray("trailerIds", this.trailerIds);
		return bundle;
	}

	@Override
	public String toString() {
		return "Assignment{" +
				"primaryVehicleId='" + this.primaryVehicleId + '\'' +
				", trailerIds=" + Arrays.toString(this.trailerIds) +
				'}';
	}

	/**
	 * Compares the provisioned flag, the primary id and the trailer arrays, but never
	 * whenAssigned. Two assignments made at different times are therefore equal when their
	 * vehicles match.
	 */
	@Override
	public boolean equals(Object o) {
		if (this == o) {
			return true;
		}
		if (o == null || getClass() != o.getClass()) {
			return false;
		}

		final Assignment that = (Assignment) o;

		if (this.isProvisioned != that.isProvisioned) {
			return false;
		}
		if (!StringHelper.equals(this.primaryVehicleId, that.primaryVehicleId)) {
			return false;
		}
		return ArrayHelper.equals(this.trailerIds, that.trailerIds);

	}

	@Override
	public int hashCode() {
		// Uses the same three fields as equals and also leaves out whenAssigned, so equal
		// assignments hash alike.
		int result = this.primaryVehicleId != null ? this.primaryVehicleId.hashCode() : 0;
		result = 31 * result + (this.isProvisioned ? 1 : 0);
		result = 31 * result + (this.trailerIds != null ? Arrays.hashCode(this.trailerIds) : 0);
		return result;
	}
}
