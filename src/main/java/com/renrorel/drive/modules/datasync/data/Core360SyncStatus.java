/*
 * Serializable record of one sync run for a named data set: its success, time, action, update and
 * error counts, and whether more records remain. It can be built from an Android SyncResult, from
 * a plain success flag, or from a library SyncStatus. syncRequested starts false and changes only
 * through its setter.
 */
package com.renrorel.drive.modules.datasync.data;

import android.content.SyncResult;

import com.norlebex.drive.lib.datasync.SyncStatus;

import java.io.Serializable;

public class Core360SyncStatus implements Serializable {
    private static final long serialVersionUID = 1L;

    private long date;
    private boolean success;
    private long countActions;
    private long countUpdates;
    private long countError;

    // Flag for request sync
    private boolean syncRequested;
    private String dataName;
    private boolean moreRecordToSync;

    public Core360SyncStatus() {
    }

    /**
     * Success means the SyncResult reported no error. The error count comes from
     * stats.numIoExceptions alone, and the date is the moment of construction.
     */
    public Core360SyncStatus(String dataName, SyncResult result) {
        this.success = !result.hasError();
        this.date = System.currentTimeMillis();
        this.countError = result.stats.numIoExceptions;
        this.countActions = result.stats.numEntries;
        this.countUpdates = result.stats.numUpdates;
        this.moreRecordToSync = result.moreRecordsToGet;
        this.dataName = dataName;
    }

    /**
     * Without detailed stats all counts stay 0. A failure marks more records to sync, so passing
     * false gives moreRecordToSync true.
     */
    public Core360SyncStatus(String dataName, boolean success) {
        this.success = success;
        this.dataName = dataName;
        this.moreRecordToSync = !success;
        this.date = System.currentTimeMillis();
    }

    /**
     * A missing whenOccurred gives date 0. As in the boolean constructor, moreRecordToSync is
     * derived from failure rather than read from the status.
     */
    public Core360SyncStatus(SyncStatus status) {
        this.success = !status.hasError;
        this.date = status.whenOccurred != null ? status.whenOccurred.getTime() : 0;
        this.countError = status.ioExceptions;
        this.countActions = status.entries;
        this.countUpdates = status.updates;
        this.dataName = status.dataName;
        this.moreRecordToSync = !success;
    }

    public boolean isSyncRequested() {
        return syncRequested;
    }

    public void setSyncRequested(boolean syncRequested) {
        this.syncRequested = syncRequested;
    }

    public boolean isSuccess() {
        return success;
    }

    public long getDate() {
        return date;
    }

    public long getCountActions() {
        return countActions;
    }

    public long getCountUpdates() {
        return countUpdates;
    }

    public long getCountError() {
        return countError;
    }

    public boolean hasMoreRecordToSync() {
        return moreRecordToSync;
    }

    /**
     * dataName, date and the error count are not printed.
     */
    public String toString() {
        return "[success=" + success + ", syncRequested=" + syncRequested + ", actions=" + countActions + ", updates=" + countUpdates + "]";
    }

    public String getDataName() {
        return dataName;
    }

    /**
     * Equality depends only on success, syncRequested and dataName, so two statuses for the same
     * data set with different counts or dates are equal.
     */
    @Override
    public boolean equals(final Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        final Core360SyncStatus that = (Core360SyncStatus) o;

        if (success != that.success) return false;
        if (syncRequested != that.syncRequested) return false;
        return !(dataName != null ? !dataName.equals(that.dataName) : that.dataName != null);

    }

    /**
     * Mixes the same three fields as equals so that equal objects hash alike. Example: success
     * true, syncRequested false and dataName null give 1, then 31, then 961.
     */
    @Override
    public int hashCode() {
        int result = (success ? 1 : 0);
        result = 31 * result + (syncRequested ? 1 : 0);
        result = 31 * result + (dataName != null ? dataName.hashCode() : 0);
        return result;
    }
}
