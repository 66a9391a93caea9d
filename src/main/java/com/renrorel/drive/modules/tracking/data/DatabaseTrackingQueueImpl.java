package com.renrorel.drive.modules.tracking.data;

import com.renrorel.drive.modules.database.DatabaseFactory;
import com.renrorel.drive.modules.datasync.RestClientFactory;
import com.renrorel.drive.modules.datasync.SyncModuleClientLegacy;
import com.norlebex.drive.modules.account.AccountModel;
import com.norlebex.drive.modules.account.Core360Account;

import io.reactivex.Observable;
import io.reactivex.Scheduler;

import java.util.Date;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Writes each tracking log to the app database and asks the sync client to upload the queue. If
 * the write fails it tries to send the log directly.
 */
public class DatabaseTrackingQueueImpl implements TrackingQueue {

	private static final Logger log = LoggerFactory.getLogger(DatabaseTrackingQueueImpl.class);
	private final DatabaseFactory databaseFactory;
	private final SyncModuleClientLegacy syncModuleClient;
	private final RestClientFactory<TrackingLog> clientFactory;
	private final AccountModel accountModel;
	
	/**
	 * Accept tracking requests from the output stream and queue them in the database for uploading.
	 *
	 * @param trackingOutputStream Observable producing {@code TrackingLog} items. May not be null.
	 * @param databaseFactory Provides a reference to the database. May not be null.
	 * @param syncModuleClient Used to request a sync of the upload queue. May not be null.
	 * @param clientFactory Creates a rest client used to send tracking logs directly to the server. May not be null.
	 * @param scheduler Scheduler used when observing events on the output stream.
	 * @param accountModel Resolves the account of a tracking log.
	 */
	 public DatabaseTrackingQueueImpl(Observable<TrackingLog> trackingOutputStream,
					  DatabaseFactory databaseFactory,
					  SyncModuleClientLegacy syncModuleClient,
					  RestClientFactory<TrackingLog> clientFactory,
					  Scheduler scheduler,
					  AccountModel accountModel){
         this.databaseFactory = databaseFactory;
		 this.syncModuleClient = syncModuleClient;
		 this.clientFactory = clientFactory;
		 this.accountModel = accountModel;
		 // The subscription starts here and its Disposable is not kept. An error from the stream
		 // ends it, and no later logs are received.
		 trackingOutputStream
		 	.observeOn(scheduler)
			.subscribe(
				this::enqueueTrackingLog, 
				this::handleError
			);
	 }

	private Core360Account getAccount(TrackingLog log) {
		return accountModel.getAccountLegacy(log.getAccountId());
	}
	
	public void enqueueTrackingLog(TrackingLog trackingLog) {
		// A log without an account is dropped: it is neither stored nor sent. The direct-send
		// fallback needs an account to build its client.
		if(trackingLog.getAccountId() == null){
			log.error("enqueueTrackingLog: {}", "No account provided");
			return;
		}

		databaseFactory
			.usingAppDatabase(db -> db.upsert(trackingLog).toObservable())
			.subscribe(
					id -> { },
					err -> handleDatabaseError(trackingLog, err)
			);
		// Runs whatever the upsert's outcome, including when the write has failed.
		syncModuleClient.requestSync(syncModuleClient.getQueueProviderAuthority());
	}

	/**
	 * Makes one direct send attempt. If that fails as well, the log is only written to the error
	 * log and is not retried.
	 */
	public void handleDatabaseError(TrackingLog trackingLog, Throwable err) {
		// Attempt to send the tracking log directly
		log.error("Error storing Tracking log to Database", err);
		clientFactory.createRestClient(getAccount(trackingLog))
			.send(trackingLog)
			.subscribe(entry -> {
			},
			err2 -> log.error("handleDatabaseError failed", err2)
		);
	}
	public void handleError(Throwable err) {
		log.error("Error observing TrackingLog events", err);
	}
	
	@Override
	public void triggerTrackingLogClean(long maxAgeMs, Core360Account account) {
		// Cutoff is now minus maxAgeMs; for example, 86400000 removes entries more than one day
		// old.
		final Date oldestDate = new Date(System.currentTimeMillis() - maxAgeMs);
		databaseFactory
			.usingAppDatabase(db -> db.deleteOlder(oldestDate, TrackingLog.class).toObservable())
			.subscribe(
				removed -> log.info("triggerTrackingLogClean has removed " + removed + " items"),
				err -> log.error("triggerTrackingLogClean failed ", err)
		);
	}

}
