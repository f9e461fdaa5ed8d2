/*
 * Follows an engine reload (ClashStateManager.reload): the settings change that asked for it is
 * done, so it goes on with TRUE, like the paths that needed no reload.
 */
package com.calvenia.vpn.manager.clash;

import io.reactivex.Single;
import io.reactivex.SingleSource;
import io.reactivex.functions.Function;

public class ClashResultMapper implements Function<Object, SingleSource<Boolean>> {
    /** The caller's step number; every step maps the same way. */
    public final int step;

    public ClashResultMapper(int step) {
        this.step = step;
    }

    @Override
    public SingleSource<Boolean> apply(Object reloadResult) {
        return Single.just(Boolean.TRUE);
    }
}
