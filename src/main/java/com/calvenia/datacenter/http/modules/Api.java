package com.calvenia.datacenter.http.modules;

import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

import io.reactivex.Single;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;
import retrofit2.Response;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.QueryMap;
import retrofit2.http.Streaming;
import retrofit2.http.Url;

/** The Retrofit interface every {@link com.calvenia.datacenter.http.HttpBuilder} request goes through. */
public interface Api {
    /** Sequence number of the requests sent, also sent as the X-Request-Seq header. */
    AtomicInteger counter = new AtomicInteger();

    @POST
    Single<Response<ResponseBody>> post(@Url String url, @Body RequestBody body);

    @GET
    Single<Response<ResponseBody>> get(@Url String url, @QueryMap Map<String, String> query);

    @Streaming
    @GET
    Single<Response<ResponseBody>> download(@Url String url);
}
