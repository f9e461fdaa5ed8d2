package com.calvenia.datacenter.http;

import com.calvenia.core.Optional;
import com.calvenia.datacenter.http.exceptions.ApiException;
import com.calvenia.datacenter.http.modules.Api;
import com.calvenia.datacenter.proxy.SelfInfoProxy;
import com.calvenia.datacenter.proxy.ServerConfigProxy;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import io.reactivex.Single;
import io.reactivex.schedulers.Schedulers;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;

/*
 * One API request. Wire format:
 *   - URL: the API base URL (ServerConfigProxy.getApiUrl(), i.e. "apiUrl" of the remote config's
 *     data) + path; a path that starts with "http" is used as it is (the remote config itself).
 *   - request(..) / post(..) / asSingle(..) / toSingle(..) / toResultSingle(..): POST, the params
 *     as a JSON object body (Content-Type application/json; "{}" when there are none).
 *     get(..): GET, the params as query parameters.
 *   - headers: "Authorization: Bearer <token>" once logged in (SelfInfoProxy.token),
 *     "X-Request-Seq: <n>" (Api.counter).
 *   - response envelope: HTTP 200 with {"code":0,"msg":"...","data":{...}}. code 0 → data is
 *     mapped (Gson, field names as in the beans) to the class asked for; a missing/null data
 *     counts as {}. code != 0 → ApiException(msg, code, data). A non-2xx HTTP status →
 *     ApiException(<body text or HTTP message>, <status>, null).
 * An IHttpConverter set on `converter` replaces the envelope parsing for this request.
 */
public class HttpBuilder {
    private static final MediaType JSON = MediaType.get("application/json; charset=utf-8");
    private static volatile Api api;

    public final String path;
    public Map params;
    public IHttpConverter converter;
    /** The class the result is mapped to; set by the request methods. */
    public Class resultClass;

    public HttpBuilder(String path) {
        this.path = path;
    }

    public static Api getApi() {
        if (api == null) {
            synchronized (HttpBuilder.class) {
                if (api == null) {
                    OkHttpClient client = new OkHttpClient.Builder()
                            .connectTimeout(15, TimeUnit.SECONDS)
                            .readTimeout(30, TimeUnit.SECONDS)
                            .addInterceptor(chain -> {
                                Request.Builder builder = chain.request().newBuilder()
                                        .header("X-Request-Seq", String.valueOf(Api.counter.incrementAndGet()));
                                String token = SelfInfoProxy.getInstance().token;
                                if (token != null && !token.isEmpty()) {
                                    builder.header("Authorization", "Bearer " + token);
                                }
                                return chain.proceed(builder.build());
                            })
                            .build();
                    api = new Retrofit.Builder()
                            // Every call passes its absolute URL; this base is never used.
                            .baseUrl("http://localhost/")
                            .client(client)
                            .addCallAdapterFactory(RxJava2CallAdapterFactory.createWithScheduler(Schedulers.io()))
                            .build()
                            .create(Api.class);
                }
            }
        }
        return api;
    }

    /** The absolute URL of this request. */
    public String getUrl() throws ApiException {
        if (path.startsWith("http://") || path.startsWith("https://")) {
            return path;
        }
        String base = ServerConfigProxy.getInstance().getApiUrl();
        if (base == null || base.isEmpty()) {
            throw new ApiException("API address not configured", -2, null);
        }
        if (base.endsWith("/") && path.startsWith("/")) {
            return base + path.substring(1);
        }
        if (!base.endsWith("/") && !path.startsWith("/")) {
            return base + "/" + path;
        }
        return base + path;
    }

    /** POSTs the params as JSON and maps the envelope's data to {@code clazz}. */
    public <T> Single<T> request(Class<T> clazz) {
        resultClass = clazz;
        return Single.defer(() -> {
            String body = HttpConverter.GSON.toJson(params != null ? params : new HashMap<>());
            return getApi().post(getUrl(), RequestBody.create(body, JSON));
        }).map(response -> (T) convert(response));
    }

    /** GETs with the params as query parameters and maps the envelope's data to {@code clazz}. */
    public <T> Single<T> get(Class<T> clazz) {
        resultClass = clazz;
        return Single.defer(() -> {
            Map<String, String> query = new HashMap<>();
            if (params != null) {
                for (Object o : params.entrySet()) {
                    Map.Entry entry = (Map.Entry) o;
                    if (entry.getValue() != null) {
                        query.put(String.valueOf(entry.getKey()), String.valueOf(entry.getValue()));
                    }
                }
            }
            return getApi().get(getUrl(), query);
        }).map(response -> (T) convert(response));
    }

    public <T> Single<T> post(Class<T> clazz) {
        return request(clazz);
    }

    public <T> Single<T> asSingle(Class<T> clazz) {
        return request(clazz);
    }

    public <T> Single<T> toSingle(Class<T> clazz) {
        return request(clazz);
    }

    /** The answer as an Optional, for results whose callers wait only for success. */
    public <T> Single<Optional<T>> toResultSingle(Class<T> clazz) {
        return request(clazz).map(Optional::new);
    }

    /**
     * Downloads the URL (this builder's path) into {@code file}, reporting bytes read to the
     * listener (on the IO thread), and emits the file.
     */
    public Single<File> download(File file, DownloadResponseBody.Listener listener) {
        return Single.defer(() -> getApi().download(getUrl())).map(response -> {
            if (!response.isSuccessful() || response.body() == null) {
                throw new ApiException("HTTP " + response.code(), response.code(), null);
            }
            ResponseBody body = new DownloadResponseBody(response.body(), listener);
            File parent = file.getParentFile();
            if (parent != null && !parent.exists()) {
                parent.mkdirs();
            }
            try (InputStream in = body.byteStream(); OutputStream out = new FileOutputStream(file)) {
                byte[] buffer = new byte[8192];
                int n;
                while ((n = in.read(buffer)) != -1) {
                    out.write(buffer, 0, n);
                }
            }
            return file;
        });
    }

    private Object convert(Response<ResponseBody> response) throws ApiException, IOException {
        if (converter != null) {
            return converter.convert(response, this);
        }
        return HttpConverter.parse(response, this);
    }
}
