package com.calvenia.datacenter.http.exceptions;

/**
 * A request the API server answered with a non-zero code (or an HTTP error). {@code code} is the
 * server's code; the app itself uses -1 for a silent failure (e.g. a cancelled login) and -2 for
 * a failure whose message is shown as it is. {@code data} is the envelope's data, if any.
 */
public class ApiException extends Exception {
    public final int code;
    public final Object data;

    public ApiException(String message, int code, Object data) {
        super(message);
        this.code = code;
        this.data = data;
    }
}
