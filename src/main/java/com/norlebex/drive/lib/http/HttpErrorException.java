package com.norlebex.drive.lib.http;

import java.io.IOException;

/**
 * Identifies a request that was not successful.
 */
public class HttpErrorException extends IOException {
    /**
     * HTTP status of the rejected response; the message is passed separately.
     */
    public final int responseCode;

    public HttpErrorException(int responseCode, String message) {
        super(message);
        this.responseCode = responseCode;
    }
}
