/*
 * Uploads recent log files to remote storage for a given reason, and generates container names.
 */
package com.renrorel.drive.modules.diagnostics;

import com.renrorel.drive.android.modules.storage.data.BlobStorageResult;

import io.reactivex.Single;

public interface LogDiagnosticsModel {
    Single<BlobStorageResult> storeAllLogToserver(String reason);
    String getContainerName();
}
