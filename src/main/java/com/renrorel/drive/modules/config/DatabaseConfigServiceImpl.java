/*
 * Reads the config rows stored under a key in the app database, converts each row to a Config in
 * the order the rows arrive, and gathers them into one list. A row whose JSON does not parse is
 * logged and skipped.
 */
package com.renrorel.drive.modules.config;

import com.renrorel.drive.modules.database.DatabaseFactory;

import io.reactivex.Observable;

import java.util.List;

import javax.inject.Inject;

import org.json.JSONException;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class DatabaseConfigServiceImpl implements ConfigService
{
	private static final Logger log = LoggerFactory.getLogger(DatabaseConfigServiceImpl.class);

	protected final DatabaseFactory databaseFactory;

	@Inject
	public DatabaseConfigServiceImpl(final DatabaseFactory databaseFactory) {
		this.databaseFactory = databaseFactory;
	}

	@Override
	public Observable<List<Config>> getConfig(final String key)
	{
		// concatMap keeps the rows in order. toList emits only when the query stream completes, so
		// a stream that never completes produces no list.
		return databaseFactory.usingAppDatabase(
				database -> database.findConfigByKey(key))
		.concatMap(configModel -> {
			try
			{
				return Observable.just(configModel.toConfig());
			}
			catch (JSONException e)
			{
				// A row that does not parse is left out; the other configs for the key remain.
				log.error("Unable to parse config JSON for " + configModel.key + "/" + configModel.context + ": " + configModel.json, e);
				return Observable.<Config>empty();
			}
		})
		.toList()
		.toObservable();
	}
}
