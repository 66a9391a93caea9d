/*
 * Uploads local files to Azure Blob Storage into one container per call, named after imagePrefix,
 * and reports each blob's name, URI and snapshot id. The work is deferred: nothing runs until the
 * Single is subscribed, and then it runs on the io scheduler. The container gets a date, the user
 * key and the caller's metadata. It is created if absent and opened for anonymous blob reads, and
 * then the files are uploaded one after another.
 */
package com.renrorel.drive.android.modules.storage;

import android.net.Uri;

import com.renrorel.drive.android.modules.storage.data.BlobStorageResult;
import com.renrorel.drive.modules.system.SchedulerProvider;
import com.norlebex.drive.lib.helpers.StringHelper;
import com.microsoft.azure.storage.CloudStorageAccount;
import com.microsoft.azure.storage.blob.BlobContainerPermissions;
import com.microsoft.azure.storage.blob.BlobContainerPublicAccessType;
import com.microsoft.azure.storage.blob.CloudBlobClient;
import com.microsoft.azure.storage.blob.CloudBlobContainer;
import com.microsoft.azure.storage.blob.CloudBlockBlob;

import io.reactivex.Single;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class RemoteStorageImpl implements RemoteStorage {
    private static final String CONTAINER_PREFIX = "";
    /** Setting that names another storage connection, such as a stand-in on this machine. */
    public static final String CONNECTION_PROPERTY = "azure.storage.connection";
    /**
     * Used only when the system property named by CONNECTION_PROPERTY is not set.
     */
    private static final String CONNECTION_STRING =
            "DefaultEndpointsProtocol=https;" +
            "AccountName=YOUR_ACCOUNT_NAME;" +
            "AccountKey=YOUR_ACCOUNT_KEY;" +
            "EndpointSuffix=core.windows.net";

    /**
     * Stamps the container metadata with local time down to the millisecond.
     */
    public static final DateFormat dateFormatter = new SimpleDateFormat("yyyy-MM-dd-HH-mm-ss-SSS");

    private final Logger log = LoggerFactory.getLogger(RemoteStorageImpl.class);

    private final SchedulerProvider scheduler;

    public RemoteStorageImpl(SchedulerProvider scheduler) {
        this.scheduler = scheduler;
    }

    @Override
    public Single<BlobStorageResult> storeBlob(String userId, String imagePrefix, Map<String, String> metadata, String... filePaths) {
        return Single
                .just(true)
                .subscribeOn(scheduler.io())
                .map(completed -> {
                    BlobStorageResult result = new BlobStorageResult();

                    // The connection string is read on each subscription, so a change to the
                    // property affects later uploads.
                    CloudStorageAccount storageAccount = CloudStorageAccount.parse(System.getProperty(CONNECTION_PROPERTY, CONNECTION_STRING));

                    CloudBlobClient blobClient = storageAccount.createCloudBlobClient();
                    result.setContainerName(imagePrefix);
                    CloudBlobContainer container = blobClient.getContainerReference(result.getContainerName());

                    HashMap<String, String> containerMetadata = container.getMetadata();
                    containerMetadata.put("date", dateFormatter.format(new Date()));
                    containerMetadata.put("key", userId);
                    // Added last, so caller entries with the keys date or key replace the values
                    // set just above.
                    containerMetadata.putAll(metadata);

                    container.setMetadata(containerMetadata);

                    // Empty metadata values are replaced with a placeholder
                    for (Map.Entry<String, String> kvp : containerMetadata.entrySet()) {
                        if (StringHelper.isNullOrEmpty(kvp.getValue())) {
                            kvp.setValue("unknown");
                        }
                    }

                    container.createIfNotExists();

                    BlobContainerPermissions containerPermissions = new BlobContainerPermissions();

                    // BLOB access lets anyone read a blob through its URL, but not list the
                    // container.
                    containerPermissions.setPublicAccess(BlobContainerPublicAccessType.BLOB);
                    container.uploadPermissions(containerPermissions);

                    // With no paths, the container is still set up and an empty result is emitted.
                    for (String imageFile : filePaths) {
                        Uri imageUri = Uri.parse(imageFile);
                        // The blob name is the last path segment, so two paths ending in the same
                        // file name map to one blob name.
                        String imageName = imageUri.getLastPathSegment();

                        CloudBlockBlob blob = container.getBlockBlobReference(imageName);

                        // A storage or file error thrown here ends the Single with an error, and
                        // no result is emitted.
                        blob.uploadFromFile(imageFile);

                        result.addBlob(imageName, blob.getUri().toString(), blob.getSnapshotID());
                    }

                    return result;
                });
    }
}
