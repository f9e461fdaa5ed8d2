/*
 * Turns a raw Retrofit response into the object a request asked for. parse checks the HTTP status,
 * then the envelope's code, and maps data to builder.resultClass only for code 0. convert serves
 * custom parsers and maps plain text whole, without the envelope. Failures come out as
 * ApiException, with -2 where the server gave no code.
 */
package com.calvenia.datacenter.http;

import com.calvenia.datacenter.http.exceptions.ApiException;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.util.concurrent.Callable;

import okhttp3.ResponseBody;
import retrofit2.Response;

/** Parses API responses (the envelope described in {@link HttpBuilder}) with Gson. */
public final class HttpConverter {
    /**
     * Also used by HttpBuilder to serialize request params; one Gson instance can serve all
     * threads.
     */
    public static final Gson GSON = new Gson();

    private HttpConverter() {
    }

    /**
     * Runs a parser step and maps what it yields to {@code builder.resultClass}: a
     * retrofit2.Response or ResponseBody is read as text first (a non-2xx response throws
     * ApiException), text is mapped whole with Gson (no envelope), anything else is returned as
     * it is. Failures other than ApiException become ApiException(message, -2, null).
     */
    public static Object convert(Callable<?> parser, HttpBuilder builder) throws ApiException {
        try {
            Object value = parser.call();
            if (value instanceof Response) {
                value = readText((Response) value);
            } else if (value instanceof ResponseBody) {
                try (ResponseBody body = (ResponseBody) value) {
                    value = body.string();
                }
            }
            // With a String or null resultClass the text is returned unparsed.
            if (value instanceof String && builder.resultClass != null && builder.resultClass != String.class) {
                Object result = GSON.fromJson((String) value, builder.resultClass);
                // Gson yields null for empty text, so an empty 200 body fails here instead of
                // returning null.
                if (result == null) {
                    throw new ApiException("empty response", -2, null);
                }
                return result;
            }
            return value;
        } catch (ApiException e) {
            throw e;
        } catch (Exception e) {
            throw new ApiException(String.valueOf(e.getMessage()), -2, null);
        }
    }

    /** The default conversion: checks the HTTP status and the envelope's code, maps data. */
    public static Object parse(Response<ResponseBody> response, HttpBuilder builder) throws ApiException, IOException {
        String text = readText(response);
        JsonElement root;
        // An empty or malformed body either fails to parse or is not an object; both end as "bad
        // response", code -2.
        try {
            root = JsonParser.parseString(text);
        } catch (RuntimeException e) {
            throw new ApiException("bad response", -2, null);
        }
        if (!root.isJsonObject()) {
            throw new ApiException("bad response", -2, null);
        }
        JsonObject envelope = root.getAsJsonObject();
        // A missing or null code counts as -2, so {"msg":"x"} throws ApiException("x", -2, null).
        int code = envelope.has("code") && !envelope.get("code").isJsonNull() ? envelope.get("code").getAsInt() : -2;
        String msg = envelope.has("msg") && !envelope.get("msg").isJsonNull() ? envelope.get("msg").getAsString() : "";
        JsonElement data = envelope.get("data");
        if (code != 0) {
            Object errorData = data == null || data.isJsonNull() ? null : GSON.fromJson(data, Object.class);
            throw new ApiException(msg, code, errorData);
        }
        // With code 0, absent or null data becomes {}, so {"code":0,"data":null} yields a bean
        // holding only its defaults, not null.
        if (data == null || data.isJsonNull()) {
            data = new JsonObject();
        }
        Class clazz = builder.resultClass != null ? builder.resultClass : Object.class;
        return GSON.fromJson(data, clazz);
    }

    private static String readText(Response<?> response) throws ApiException, IOException {
        if (!response.isSuccessful()) {
            String message = null;
            // If the error body can't be read, the status message stands in; e.g. a 502 with an
            // empty body throws ApiException(<status message>, 502, null).
            try (ResponseBody errorBody = response.errorBody()) {
                if (errorBody != null) {
                    message = errorBody.string();
                }
            } catch (IOException ignored) {
            }
            if (message == null || message.isEmpty()) {
                message = response.message();
            }
            throw new ApiException(message, response.code(), null);
        }
        Object body = response.body();
        if (body == null) {
            return "";
        }
        if (body instanceof ResponseBody) {
            try (ResponseBody responseBody = (ResponseBody) body) {
                return responseBody.string();
            }
        }
        return String.valueOf(body);
    }
}
