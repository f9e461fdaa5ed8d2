package com.calvenia.datacenter.http;

import com.calvenia.datacenter.http.exceptions.ApiException;

import retrofit2.Response;

/**
 * Turns a raw response into the request's result, in place of the default envelope parsing of
 * {@link HttpConverter}. Set on {@link HttpBuilder#converter}.
 */
public interface IHttpConverter {
    Object convert(Response response, HttpBuilder builder) throws ApiException;
}
