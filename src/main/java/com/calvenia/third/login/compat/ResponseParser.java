package com.calvenia.third.login.compat;

import java.util.concurrent.Callable;

import retrofit2.Response;

/**
 * A parser step for HttpConverter.convert. Kind 15 (the remote config) hands the raw response on
 * whole, so its body is read and mapped without the API envelope.
 */
public final class ResponseParser implements Callable<Object> {
    public final Response response;
    public final int kind;

    public ResponseParser(Response response, int kind) {
        this.response = response;
        this.kind = kind;
    }

    @Override
    public Object call() {
        return response;
    }
}
