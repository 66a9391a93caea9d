package com.pelviza.wva.exc;

import java.io.IOException;

/**
 * Stand-in for the WVA library (not served): an HTTP error answered by the vehicle gateway.
 */
public class WvaHttpException extends IOException {

    private final int status;

    public WvaHttpException(int status, String message) {
        super(status + " " + message);
        this.status = status;
    }

    public int getStatus() {
        return status;
    }

    /** 503: the endpoint has no value yet. */
    public static class WvaHttpServiceUnavailable extends WvaHttpException {
        public WvaHttpServiceUnavailable(String message) {
            super(503, message);
        }
    }

    public static WvaHttpException forStatus(int status, String message) {
        return status == 503 ? new WvaHttpServiceUnavailable(message) : new WvaHttpException(status, message);
    }
}
