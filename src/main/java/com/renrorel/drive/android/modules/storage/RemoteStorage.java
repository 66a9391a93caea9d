/*
 * Contract for uploading local files as blobs on behalf of a user, emitting one result that
 * describes what was stored.
 */
package com.renrorel.drive.android.modules.storage;

import com.renrorel.drive.android.modules.storage.data.BlobStorageResult;

import io.reactivex.Single;

import java.util.Map;

public interface RemoteStorage {
    Single<BlobStorageResult> storeBlob(String userId, String imagePrefix, Map<String, String> metadata, String... filePaths);
}
