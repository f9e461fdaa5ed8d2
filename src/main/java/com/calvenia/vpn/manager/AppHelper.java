/*
 * Small helpers the screens share: the cached API config, RxJava threading for requests, binding a
 * Single to a lifecycle, and reading EditText input.
 */
package com.calvenia.vpn.manager;

import android.text.TextUtils;
import android.widget.EditText;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleOwner;

import com.calvenia.datacenter.http.modules.base.base.beans.ConfigBean;
import com.calvenia.datacenter.proxy.ApiConfigProxy;
import com.uber.autodispose.AutoDispose;
import com.uber.autodispose.SingleSubscribeProxy;
import com.uber.autodispose.android.lifecycle.AndroidLifecycleScopeProvider;

import io.reactivex.Single;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

public final class AppHelper {
    private static final AppHelper INSTANCE = new AppHelper();

    /** The API config as it was when getInstance() was called; null before it has loaded. */
    public ConfigBean config;

    private AppHelper() {
    }

    /** Returns the helper with config set to the current API config. */
    public static AppHelper getInstance() {
        INSTANCE.config = ApiConfigProxy.getInstance().config;
        return INSTANCE;
    }

    /** The holder of the API config (its config field is always the current one). */
    public static ApiConfigProxy getConfigProxy() {
        return ApiConfigProxy.getInstance();
    }

    /**
     * Runs the Single on the IO scheduler and delivers its result on the main thread; every
     * request and engine call of the screens goes through this.
     */
    public static <T> Single<T> schedule(Single<T> single) {
        return single.subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
    }

    /** Disposes the subscription when the lifecycle reaches the event. */
    public static <T> SingleSubscribeProxy<T> bindLifecycle(Lifecycle lifecycle, Lifecycle.Event event, Single<T> single) {
        return AutoDispose.<T>autoDisposable(AndroidLifecycleScopeProvider.from(lifecycle, event)).apply(single);
    }

    public static <T> SingleSubscribeProxy<T> bindLifecycle(LifecycleOwner owner, Lifecycle.Event event, Single<T> single) {
        return bindLifecycle(owner.getLifecycle(), event, single);
    }

    /** The trimmed text of the field ("" when empty). */
    public static String getText(EditText editText) {
        return editText.getText() == null ? "" : editText.getText().toString().trim();
    }

    /** Whether the field holds no text (blanks count: the screens check the trimmed value themselves). */
    public static boolean isEmpty(EditText editText) {
        return TextUtils.isEmpty(editText.getText());
    }

}
