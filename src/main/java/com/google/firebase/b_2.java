package com.google.firebase;

import android.content.Context;
import android.util.Pair;

import com.calvenia.centralhub.services.config.beans.ServerConfigBean;
import com.calvenia.core.Optional;
import com.calvenia.datacenter.http.HttpBuilder;
import com.calvenia.datacenter.http.HttpConverter;
import com.calvenia.datacenter.http.IHttpConverter;
import com.calvenia.datacenter.http.exceptions.ApiException;
import com.calvenia.datacenter.http.modules.Api;
import com.calvenia.datacenter.http.modules.base.user.invite.beans.InfoBean;
import com.calvenia.datacenter.repository.beans.InviteActivityBean;
import com.calvenia.third.login.compat.ResponseParser;
import com.calvenia.uikit.lifecycle.AutoDisposeViewModel;
import com.google.firebase.components.ComponentRegistrar;
import com.google.firebase.components.ComponentRegistrarProcessor;
import com.google.firebase.inject.Deferred;
import com.google.firebase.platforminfo.LibraryVersionComponent;
import com.google.gson.internal.LinkedTreeMap;
import com.google.gson.internal.ObjectConstructor;
import com.uber.autodispose.ScopeProvider;
import com.uber.autodispose.lifecycle.CorrespondingEventsFunction;
import com.uber.autodispose.lifecycle.LifecycleEndedException;
import com.uber.autodispose.lifecycle.TestLifecycleScopeProvider;

import io.reactivex.CompletableSource;
import io.reactivex.functions.BiFunction;
import io.reactivex.functions.Function;
import io.reactivex.internal.operators.completable.CompletableNever;

import j$.util.concurrent.ConcurrentHashMap;

import java.io.IOException;
import java.nio.file.LinkOption;
import java.nio.file.Path;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.TreeMap;
import java.util.TreeSet;
import java.util.concurrent.ConcurrentSkipListMap;
import java.util.concurrent.atomic.AtomicInteger;

import okhttp3.ResponseBody;

import retrofit2.Response;

// Behaviour of each implemented method is selected by kind
public final class b_2 implements LibraryVersionComponent.VersionExtractor<Context>, ComponentRegistrarProcessor, Deferred.DeferredHandler, ObjectConstructor, ScopeProvider, CorrespondingEventsFunction, IHttpConverter, Function, BiFunction {
    /**
     * Ignores the kind and throws ClassCastException unless the arguments are an InfoBean and an
     * Optional.
     */
    @Override
    public Object apply(Object o0, Object o1) {
        return new Pair<InfoBean,Optional>((InfoBean)o0, (Optional)o1);
    }

    /**
     * The kind selects the behaviour of convert, construct and the one-argument apply. The other
     * methods ignore it.
     */
    public b_2(int id) {
        this.kind = id;
    }

    @Override
    public List processRegistrar(ComponentRegistrar componentRegistrar) {
        return componentRegistrar.getComponents();
    }

    @Override
    public String extract(Context context) {
        String v2 = context.getPackageManager().getInstallerPackageName(context.getPackageName());
        // With no recorded installer, the result is an empty string instead of null.
        return v2 != null ?
                FirebaseCommonRegistrar.b(v2) :
                "";
    }

    @Override  // com.uber.autodispose.ScopeProvider
    public CompletableSource requestScope() {
        // This scope never completes, so nothing bound to it is disposed through this provider.
        return CompletableNever.INSTANCE;
    }

    public final int kind;



    @Override
    public Object convert(Response response, HttpBuilder build) throws ApiException {
        switch (this.kind) {
            // Kind 15 parses the body as a ServerConfigBean, and every other kind takes the
            // status-only path below.
            case 15: {
                AtomicInteger counter = Api.counter;
                return (ServerConfigBean) HttpConverter.convert(new ResponseParser(response, 15), build);
            }
            default: {
                AtomicInteger counter = Api.counter;
                okhttp3.Response v1 = response.rawResponse;
                // On failure the error body is the message, and the raw response field is used
                // when there is no body or reading it fails. Try-with-resources closes the body
                // either way.
                if (!v1.E) {
                    String message;
                    try (ResponseBody body = response.errorBody) {
                        message = body != null ? body.s() : v1.c;
                    } catch (IOException t) {
                        message = response.rawResponse.c;
                    }
                    throw new ApiException(message, 0, null);
                }
                // On success the body is discarded and callers get an empty Optional.
                return Optional.EMPTY;
            }
        }
    }

    @Override
    public Object construct() {
        // Kinds 3 to 10 pick a container, and any other kind gives an ArrayDeque.
        switch (this.kind) {
            case 3:
                return new LinkedTreeMap(true);
            case 4:
                return new LinkedHashMap();
            case 5:
                return new TreeMap();
            case 6:
                return new ConcurrentHashMap();
            case 7:
                return new ConcurrentSkipListMap();
            case 8:
                return new ArrayList();
            case 9:
                return new LinkedHashSet();
            case 10:
                return new TreeSet();
            default:
                return new ArrayDeque();
        }
    }

    @Override  // io.reactivex.functions.Function
    public Object apply(Object object0) {
        switch(this.kind) {
            case 14: {
                // In kind 14, ordinal 0 maps to STOPPED and ordinal 1 means the lifecycle has
                // ended. Any other ordinal is rejected.
                int v0 = ((TestLifecycleScopeProvider.TestLifecycle)object0).ordinal();
                switch(v0) {
                    case 0: {
                        return TestLifecycleScopeProvider.TestLifecycle.STOPPED;
                    }
                    case 1: {
                        throw new LifecycleEndedException("Lifecycle has ended!");
                    }
                    default: {
                        throw new IllegalStateException("Unknown lifecycle event.");
                    }
                }
            }
            case 23: {
                // In kind 23, binding is allowed only in CREATED, and the scope ends at CLEARED.
                if (((AutoDisposeViewModel.ViewModelEvent)object0) != AutoDisposeViewModel.ViewModelEvent.CREATED) {
                    throw new LifecycleEndedException("Cannot bind to ViewModel lifecycle after onCleared.");
                }
                return AutoDisposeViewModel.ViewModelEvent.CLEARED;
            }
            default: {
                // Any other kind wraps the input and throws ClassCastException unless it is an
                // InviteActivityBean.
                InviteActivityBean t = (InviteActivityBean)object0;
                return new Optional(t);
            }
        }
    }

    public static LinkOption noFollowLinks() {
        return LinkOption.NOFOLLOW_LINKS;
    }

    public static Path toPath(Object object0) {
        // A null input comes back as null, and any other non-Path input throws ClassCastException.
        return (Path)object0;
    }
}
