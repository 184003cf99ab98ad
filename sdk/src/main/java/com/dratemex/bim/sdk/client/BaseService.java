/*
 * Base for service classes: it holds the client and offers helpers that resolve a path against the
 * client's base URL, send a GET, a form or JSON POST, or a download, and let the client decode the
 * reply into a Result. Signing, sending and parsing all happen in RequestClient.
 */
package com.dratemex.bim.sdk.client;

import com.alibaba.fastjson.JSONObject;
import com.dratemex.bim.sdk.constant.StatusEnum;

import java.io.IOException;
import java.io.OutputStream;

import lombok.NonNull;

import okhttp3.Request;

/**
 * Base Service Class.
 */
public abstract class BaseService {

    @NonNull
    protected final LetsBimClient client;

    /**
     * A null query returns uri as is. Otherwise query is run through String.format with args, one
     * trailing slash is dropped from uri and one leading '?' or '&' from query, and the two are
     * joined with '&' if uri already has a query or '?' if not. Example: uri "files/", query
     * "?id=%d", args 5 gives "files?id=5"; with uri "files?x=1" it gives "files?x=1&id=5".
     */
    protected final String joinUrl(@NonNull String uri, String query, Object... args) {
        if (query == null) return uri;
        if (args != null) {
            query = String.format(query, args);
        }
        if (uri.endsWith("/")) {
            uri = uri.substring(0, uri.length() - 1);
        }
        if (query.startsWith("?") || query.startsWith("&")) {
            query = query.substring(1);
        }
        if (uri.contains("?")) {
            if (uri.endsWith("?") || uri.endsWith("&")) {
                return uri + query;
            }
            return String.join("&", uri, query);
        }
        return String.join("?", uri, query);
    }

    /**
     * Same as getJson apart from the Content-Type header and the caller-chosen result class.
     */
    public final <T> Result<T> get(String uri, Class<T> clazz) throws IOException {
        return client.executeResult(
                new Request.Builder()
                        .header("Content-Type", "application/x-www-form-urlencoded")
                        .url(client.buildUrl(uri))
                        .get()
                        .build(), clazz);
    }

    public final Result<JSONObject> getJson(String uri) throws IOException {
        return client.executeResult(
                new Request.Builder()
                        .header("Content-Type", "application/json")
                        .url(client.buildUrl(uri))
                        .get()
                        .build(), JSONObject.class);
    }

    public final <T> Result<T> post(String uri, Class<T> clazz) throws IOException {
        return post(uri, clazz, null);
    }

    /**
     * text becomes a text/plain body; a null text is sent as an empty body by RequestClient.post.
     */
    public final <T> Result<T> post(String uri, Class<T> clazz, String text) throws IOException {
        return client.post(
                new Request.Builder()
                        .header("Content-Type", "application/x-www-form-urlencoded")
                        .url(client.buildUrl(uri))
                        .build(), clazz, "text/plain", text);
    }

    public final Result<JSONObject> postJson(String uri) throws IOException {
        return postJson(uri, JSONObject.class, null);
    }

    public final <T> Result<T> postJson(String uri, Class<T> clazz, String json) throws IOException {
        return client.post(
                new Request.Builder()
                        .header("Content-Type", "application/json")
                        .url(client.buildUrl(uri))
                        .build(), clazz, "application/json", json);
    }

    /**
     * The status is always OK; whether the transfer worked is only in the Boolean, which is false
     * when the call or the copy fails.
     */
    public final Result<Boolean> downloadByUrl(String url, OutputStream outputStream) {
        Result<Boolean> result = Result.build(StatusEnum.OK);
        result.setResult(this.client.downloadByUrl(url, outputStream));
        return result;
    }

    public BaseService(@NonNull LetsBimClient client) {
        this.client = client;
    }
}
