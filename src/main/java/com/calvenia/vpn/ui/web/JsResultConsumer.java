package com.calvenia.vpn.ui.web;

import io.reactivex.functions.Consumer;

/**
 * Hands an Rx result to the page: kind 0 the value as result, kind 1 the error.
 */
public final class JsResultConsumer implements Consumer {
    public final JSInterface.Callback callback;
    public final int kind;

    public JsResultConsumer(JSInterface.Callback callback, int kind) {
        this.callback = callback;
        this.kind = kind;
    }

    @Override
    public void accept(Object value) {
        if (kind == 0) {
            callback.complete(value, null);
        } else {
            callback.complete(null, value);
        }
    }
}
