/*
 * Small helpers the screens share: the cached API config, RxJava threading for requests, binding a
 * Single to a lifecycle, and reading EditText input. Several names are in use for the same helper;
 * the extra names point at the main one.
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

    public static ApiConfigProxy getConfigHolder() {
        return getConfigProxy();
    }

    public static ApiConfigProxy apiConfigProxy() {
        return getConfigProxy();
    }

    /**
     * Runs the Single on the IO scheduler and delivers its result on the main thread; every
     * request and engine call of the screens goes through this.
     */
    public static <T> Single<T> schedule(Single<T> single) {
        return single.subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
    }

    public static <T> Single<T> async(Single<T> single) {
        return schedule(single);
    }

    public static <T> Single<T> wrap(Single<T> single) {
        return schedule(single);
    }

    public static <T> Single<T> subscribeOnIo(Single<T> single) {
        return schedule(single);
    }

    public static <T> Single<T> wrapRequest(Single<T> single) {
        return schedule(single);
    }

    public static <T> Single<T> applyLoginSchedulers(Single<T> single) {
        return schedule(single);
    }

    public static <T> Single<T> composeVerify(Single<T> single) {
        return schedule(single);
    }

    public static <T> Single<T> wrapSingle(Single<T> single) {
        return schedule(single);
    }

    public static <T> Single<T> applySchedulers(Single<T> single) {
        return schedule(single);
    }

    public static <T> Single<T> composeCommon(Single<T> single) {
        return schedule(single);
    }

    public static <T> Single<T> checkResult(Single<T> single) {
        return schedule(single);
    }

    /** Disposes the subscription when the lifecycle reaches the event. */
    public static <T> SingleSubscribeProxy<T> bindLifecycle(Lifecycle lifecycle, Lifecycle.Event event, Single<T> single) {
        return AutoDispose.<T>autoDisposable(AndroidLifecycleScopeProvider.from(lifecycle, event)).apply(single);
    }

    public static <T> SingleSubscribeProxy<T> bindLifecycle(LifecycleOwner owner, Lifecycle.Event event, Single<T> single) {
        return bindLifecycle(owner.getLifecycle(), event, single);
    }

    public static <T> SingleSubscribeProxy<T> autoDispose(Lifecycle lifecycle, Lifecycle.Event event, Single<T> single) {
        return bindLifecycle(lifecycle, event, single);
    }

    public static <T> SingleSubscribeProxy<T> autoDispose(LifecycleOwner owner, Lifecycle.Event event, Single<T> single) {
        return bindLifecycle(owner, event, single);
    }

    public static <T> SingleSubscribeProxy<T> bindToLifecycle(Lifecycle lifecycle, Lifecycle.Event event, Single<T> single) {
        return bindLifecycle(lifecycle, event, single);
    }

    public static <T> SingleSubscribeProxy<T> bindToLifecycle(LifecycleOwner owner, Lifecycle.Event event, Single<T> single) {
        return bindLifecycle(owner, event, single);
    }

    /** The trimmed text of the field ("" when empty). */
    public static String getText(EditText editText) {
        return editText.getText() == null ? "" : editText.getText().toString().trim();
    }

    public static String getInputText(EditText editText) {
        return getText(editText);
    }

    /** Whether the field holds no text (blanks count: the screens check the trimmed value themselves). */
    public static boolean isEmpty(EditText editText) {
        return TextUtils.isEmpty(editText.getText());
    }

    public static boolean isInputEmpty(EditText editText) {
        return isEmpty(editText);
    }
}
