/*
 * Downloads form pages into the form table and rewrites their asset paths to bundled copies.
 * syncChanges walks each row that has neither HTML nor a load error and calls populateForm, which
 * blocks on a latch until the OkHttp callback from populateFormAsync finishes. loadForm starts the
 * same download but does not wait. Every try, good or bad, raises loadAttempts and whenLoaded, and
 * handleFailure sets loadError on a permanent failure or after too many tries, so that row leaves
 * later syncs.
 */
package com.norlebex.drive.jobs.datasync;

import android.content.ContentValues;
import android.content.ContextWrapper;
import android.content.SyncResult;
import android.database.Cursor;

import com.norlebex.drive.jobs.datasync.JobDatabaseContract.Form;
import com.norlebex.drive.lib.datasync.Callback;
import com.norlebex.drive.lib.datasync.DatabaseHelperFactory;
import com.norlebex.drive.lib.datasync.RestClient;
import com.norlebex.drive.lib.datasync.ResultCallback;
import com.norlebex.drive.lib.http.HttpErrorException;
import com.norlebex.drive.lib.sqlite.Sql;
import com.norlebex.drive.modules.account.Core360Account;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;

import java.io.IOException;
import java.util.Date;
import java.util.concurrent.CountDownLatch;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class FormRestClient extends RestClient
{
	private static final Logger log = LoggerFactory.getLogger(FormRestClient.class);
	public static final int MAX_RETRIES = 10;
	public static final String LOCAL_RESOURCE_BASE = "file:///android_asset/form/";
	private static final String BACKSLASH = "\\";
	private static final String QUOTE = "\"";
	/**
	 * A backslash-quote pair, which in a regex matches a literal double quote.
	 */
	private static final String ESCAPED_QUOTE = BACKSLASH + QUOTE;

	/**
	 * Only the success write in populateFormAsync goes through this field; handleFailure and the
	 * queries call JobsDatabase.getFactory() directly.
	 */
	protected DatabaseHelperFactory helperFactory = JobsDatabase.getFactory();

	protected final OkHttpClient formClient;

	public FormRestClient(ContextWrapper context, Core360Account account)
	{
		super(context, account);
		formClient = new OkHttpClient();
	}

	// Replaces every quoted path ending in a file matching fileNameRegex with the quoted fileName.
	private static String mapFile(String html, String fileNameRegex, String fileName)
	{
		// The pattern is quote, any run of non-quote characters, a slash, the file pattern, quote,
		// so "/lib/dist/bootstrap.min.css" in quotes becomes "css/bootstrap.css"; a bare name with
		// no slash before it is left as it is.
		return html.replaceAll(ESCAPED_QUOTE + "[^" + ESCAPED_QUOTE + "]*/" + fileNameRegex + ESCAPED_QUOTE, QUOTE + fileName + QUOTE);
	}

	public void syncChanges(SyncResult syncResult, final Callback callback)
	{
		JobsDatabase database = (JobsDatabase) JobsDatabase.getFactory().create(context, account);

		// Pending rows are those with no HTML yet and no load error; column 0 is id, used as the
		// download URL, and column 1 is the attempt count.
		Cursor cursor = database.query(Form.TABLE_NAME, Sql.and(Sql.isNull(Form.COLUMN_NAME_HTML), Sql.isNull(Form.COLUMN_NAME_LOAD_ERROR)),
		    new String[] { "id", Form.COLUMN_NAME_LOAD_ATTEMPTS }, null);

		// A failed query is reported as a database error, and the caller is still told that this
		// step is done.
		if (cursor == null)
		{
			syncResult.databaseError = true;
			callback.onComplete();
			return;
		}
		try
		{
			while (cursor.moveToNext())
			{
				String id = cursor.getString(0);
				int attempts = !cursor.isNull(1) ? cursor.getInt(1) : 0;

				// Forms are fetched one at a time because populateForm blocks; each failed form
				// adds one I/O exception to the sync stats.
				if (!populateForm(id, attempts))
					++syncResult.stats.numIoExceptions;
			}
		}
		finally
		{
			cursor.close();
			// This sits in finally so the caller's latch is released even if reading the cursor
			// throws.
			callback.onComplete();
		}
	}

	private boolean populateForm(String url, int attempts)
	{
		log.info("populateForm " + url);
		// Turns the async download into a blocking call: the wait below ends when the result
		// callback's onComplete counts this down, and after an interrupt the method returns
		// whatever the callback has recorded so far.
		final CountDownLatch completer = new CountDownLatch(1);

		ResultCallback resultCallback = new ResultCallback()
		{
			@Override
			protected void onComplete()
			{
				completer.countDown();
			}
		};

		populateFormAsync(url, attempts, resultCallback);

		try
		{
			completer.await();
			log.info("populateForm complete " + url);
		}
		catch (InterruptedException ex)
		{
			log.info("wait for web interrupted");
		}

		return resultCallback.isSuccess();
	}

	private void populateFormAsync(final String url, final int attempts, final ResultCallback callback)
	{
		// Runs on OkHttp's thread after enqueue; each path writes the row first and then reports
		// success or failure to callback.
		final com.squareup.okhttp.Callback okHttpCallback = new com.squareup.okhttp.Callback()
		{
			@Override
			public void onResponse(Response response) throws IOException
			{
				if (response.isSuccessful())
				{
					try
					{
						// Each mapFile call points any path to one library at the copy under css/
						// or js/, and optional .min or -min variants all map to that same file.
						String html = response.body().string();
						html = mapFile(html, "bootstrap(\\.min)?\\.css", "css/bootstrap.css");
						html = mapFile(html, "theme\\.css", "css/theme.css");
						html = mapFile(html, "device\\.css", "css/device.css");
						html = mapFile(html, "jquery(\\.min)?\\.js", "js/jquery.min.js");
						html = mapFile(html, "jquery.validate(\\.min)?\\.js", "js/jquery.validate.min.js");
						html = mapFile(html, "bootstrap(\\.min)?\\.js", "js/bootstrap.min.js");
						html = mapFile(html, "knockout(-min)?\\.js", "js/knockout-min.js");
						html = mapFile(html, "underscore(-min)?\\.js", "js/underscore-min.js");
						html = mapFile(html, "knockout.validation(\\.min)?\\.js", "js/knockout.validation.min.js");
						html = mapFile(html, "knockstrap(\\.min)?\\.js", "js/knockstrap.min.js");
						html = mapFile(html, "popover-binding\\.js", "js/popover-binding.js");
						html = mapFile(html, "modal-binding\\.js", "js/modal-binding.js");
						html = mapFile(html, "title-binding\\.js", "js/title-binding.js");
						html = mapFile(html, "validate-binding\\.js", "js/validate-binding.js");

						log.trace("downloaded " + url + "\n" + html);

						ContentValues values = new ContentValues();
						values.put(Form.COLUMN_NAME_HTML, html);
						values.put(Form.COLUMN_NAME_LOAD_ERROR, (Integer) null);
						values.put(Form.COLUMN_NAME_WHEN_LOADED, new Date().getTime());
						values.put(Form.COLUMN_NAME_LOAD_ATTEMPTS, attempts + 1);
						helperFactory.create(context, account).update(Form.TABLE_NAME, new String[] { url }, values);
					}
					catch (IOException | RuntimeException exception)
					{
						// A body cut off mid-stream or a failed write counts as a failed try, and the
						// callback still fires, so the wait in populateForm ends.
						log.error("can't store " + url, exception);
						try
						{
							handleFailure(url, attempts, false);
						}
						finally
						{
							callback.onFailure();
						}
						return;
					}
					callback.onSuccess();
				}
				else
				{
					int responseCode = response.code();
					log.error("can't download " + url + " response=" + responseCode);
					// A 4xx code is not retried, while 5xx and other codes stay pending: a 404
					// sets loadError=1, and a 503 only changes the attempt count and time.
					boolean permanent = responseCode >= 400 && responseCode < 500;
					handleFailure(url, attempts, permanent);
					callback.onFailure();
				}
			}

			@Override
			public void onFailure(Request request, IOException exception)
			{
				log.error("download failed for " + url, exception);
				String message = exception.getMessage();
				// && binds before ||, so the failure is permanent for an HttpErrorException with a
				// 4xx code, or for any exception whose message says the URL is not a valid URI.
				boolean permanent = (exception instanceof HttpErrorException)
				    && (((HttpErrorException) exception).responseCode >= 400 && ((HttpErrorException) exception).responseCode < 500)
				    || (message != null && message.startsWith("not valid as a java.net.URI"));
				handleFailure(url, attempts, permanent);
				callback.onFailure();
			}
		};

		try
		{
			// Building the request throws for a URL that OkHttp can't parse, and the catch below
			// treats that as permanent.
			Request request = new Request.Builder().url(url).header("Accept", "text/html").build();

			formClient.newCall(request).enqueue(okHttpCallback);
		}
		catch (Exception exception)
		{
			log.error("can't download " + url, exception);
			handleFailure(url, attempts, true);
			callback.onFailure();
		}
	}

	@Override
	public String getUrl()
	{
		// Requests use each form's own URL, so there is no single endpoint to return.
		throw new UnsupportedOperationException("FormRestClient does not use the RestClient patterns", null);
	}

	protected void handleFailure(String url, int attempts, boolean permanent)
	{
		ContentValues values = new ContentValues();

		// attempts is the count before this try, so the flag is first set when the try made after
		// 11 earlier attempts fails, which is the twelfth failure; a permanent failure sets it at
		// once.
		if (permanent || attempts > MAX_RETRIES)
			values.put(Form.COLUMN_NAME_LOAD_ERROR, 1);

		values.put(Form.COLUMN_NAME_WHEN_LOADED, new Date().getTime());
		values.put(Form.COLUMN_NAME_LOAD_ATTEMPTS, attempts + 1);

		JobsDatabase database = (JobsDatabase) JobsDatabase.getFactory().create(context, account);
		database.update(Form.TABLE_NAME, new String[] { url }, values);
	}

	public void loadForm(final String url, final Callback callback)
	{
		int attempts = 0;
		JobsDatabase database = (JobsDatabase) JobsDatabase.getFactory().create(context, account);
		Cursor cursor = database.query(Form.TABLE_NAME, Sql.equals("id", url), new String[] { Form.COLUMN_NAME_LOAD_ATTEMPTS }, null);
		if (cursor == null)
		{
			callback.onComplete();
			return;
		}

		try
		{
			// With no row for url, FormProvider.ensureExists is called before the download and
			// attempts stays 0.
			if (!cursor.moveToFirst())
				FormProvider.ensureExists(database, url);
			else if (!cursor.isNull(0))
				attempts = cursor.getInt(0);
		}
		finally
		{
			cursor.close();
		}

		// Unlike syncChanges, this returns right after enqueueing, and callback fires when the
		// download ends.
		ResultCallback resultCallback = new ResultCallback()
		{
			@Override
			protected void onComplete()
			{
				callback.onComplete();
			}
		};

		populateFormAsync(url, attempts, resultCallback);
	}
}
