/*
 * OkHttp interceptor that writes one pipe-separated log line per call. The line holds timestamp,
 * URL, method, route details, request and response body sizes, status code, total payload and
 * duration. Values are gathered into an ordered map as the call proceeds, and the finally block
 * logs them whether the call returned or threw. The first line logged is a header row of column
 * names, so later lines read as a table.
 */
package com.renrorel.drive.modules.datasync.base;

import com.renrorel.drive.lib.helper.CollectionHelper;
import com.norlebex.drive.lib.helpers.LoggingHelper;

import java.io.IOException;
import java.util.LinkedHashMap;

import okhttp3.Connection;
import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Shall not be use it for debugging, but to check data usage, it is a light slim
 * spy to get how many request are send to the server an ow many data are send / received.
 */
public class DataSpyInterceptor implements Interceptor {
    private static int HEADER_COL = 30;
    /**
     * Column separator for both the header row and each entry line.
     */
    private static String INTERVAL = "|";
    /**
     * Static, so the column header row is printed once for the process, not once per interceptor
     * instance.
     */
    private static boolean headerLogged = false;
    private static final Logger log = LoggerFactory.getLogger(LoggingHelper.NETWORK_LOG_NAME);

    @Override
    public Response intercept(Chain chain) throws IOException {

        LogData logData = new LogData("Request");
        Request request = chain.request();

        final RequestBody requestBody = request.body();
        final boolean hasRequestBody = requestBody != null;
        final Connection connection = chain.connection();

        logData.addHeader("Time (milli)", System.currentTimeMillis());
        logData.addHeader("Url", request.url().toString());
        logData.addHeader("Method", request.method());
        // Without a connection the route columns are still added as empty strings, so each line
        // keeps the same columns in the same order as the header row.
        if (connection != null) {
            logData.addHeader("Route Protocol", connection.protocol().toString());
            logData.addHeader("Route Proxy", connection.route().proxy());
            logData.addHeader("Route socketAddress", connection.route().socketAddress());
            logData.addHeader("Route Address", connection.route().address());
            logData.addHeader("Route RequiresTunnel", connection.route().requiresTunnel());
        } else {
            logData.addHeader("Route Protocol", "");
            logData.addHeader("Route Proxy", "");
            logData.addHeader("Route socketAddress", "");
            logData.addHeader("Route Address", "");
            logData.addHeader("Route RequiresTunnel", "");
        }

        // Running total of request plus response body bytes, e.g. a 120-byte request and a
        // 2048-byte response give a Payload Total of 2168.
        int sum = 0;
        if (hasRequestBody) {
            sum += requestBody.contentLength();
            logData.addHeader("Request Body (bytes)", requestBody.contentLength());
        } else {
            logData.addHeader("Request Body (bytes)", 0);
        }

        final long startTime = System.currentTimeMillis();
        try {
            Response response = chain.proceed(request);
            long responsesize = response.body().contentLength();
            // contentLength returns -1 when the length is unknown; that case is logged and counted
            // as 0.
            if (responsesize == -1) {
                responsesize = 0;
            }
            sum += responsesize;
            logData.addHeader("Response Body (bytes)", responsesize);
            logData.addHeader("Response Code", response.code());
            logData.addHeader("Response Message", "");

            return response;
        } catch (Exception e) {
            logData.addHeader("Response Body (bytes)", 0);
            logData.addHeader("Response Code", 418);
            logData.addHeader("Response Message", e.getMessage());
            throw e;
        } finally {
            /** Log anyway */
            try {
                logData.addHeader("Payload Total (Bytes)", sum);
                // Measured from just before proceed, so it covers the call down the chain but not
                // the setup above.
                logData.addHeader("Duration (Milli)", System.currentTimeMillis() - startTime);

                logData.log();
            } catch (Exception e) {
                log.error("Data spy failed to sneak properly ", e);
            }
        }
    }

    private class LogData {
        /**
         * LinkedHashMap keeps insertion order, so keys and values come out in the same column
         * order on every line.
         */
        public LinkedHashMap<String, String> headers;
        public String text;
        public String title;

        LogData(String title) {
            this.title = title;
        }


        void addHeader(String key, Object value) {
            if (headers == null) {
                headers = new LinkedHashMap<>();
            }
            // A null value is logged as "unknown".
            headers.put(key, (value != null ? value.toString() : "unknown"));
        }


        void log() {

            if (headers == null) {
                return;
            }

            // Locked so that the header-row check and each entry line are written as one step
            // relative to other calls on this interceptor.
            synchronized (DataSpyInterceptor.this) {
                /** Print it once */
                if (!headerLogged) {
                    String headersString = CollectionHelper.reduceString(headers.keySet(), INTERVAL);
                    // The header row gets a trailing content column, matching the text that an
                    // entry line appends after its last separator.
                    headersString += INTERVAL + "content";

                    log.info(headersString);
                    headerLogged = true;
                }
                String entryLine = CollectionHelper.reduceString(headers.values(), INTERVAL);
                entryLine += INTERVAL;

                if (text != null) {
                    entryLine += text;
                }

                log.info(entryLine);
            }
        }

    }

}
