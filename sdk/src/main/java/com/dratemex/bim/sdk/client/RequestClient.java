/*
 * Sends every SDK request through one OkHttp client that signs it with a fresh HS256 JWT made from
 * the app key and secret, adds accept headers and an API-version query parameter, and logs the
 * final URL. The constructor trims and checks the credentials, derives the base URL from the
 * endpoint, then builds the signing key and the client. The get, post and form helpers fill in
 * defaults and go through executeResult, where parseResult unwraps the server's JSON envelope into
 * a typed Result. The API version and both user interceptors are mutable fields read on each
 * request, so their setters take effect without rebuilding the client.
 */
package com.dratemex.bim.sdk.client;

import com.alibaba.fastjson.JSONObject;
import com.fasterxml.jackson.core.JsonParseException;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.dratemex.bim.sdk.constant.StatusEnum;
import com.dratemex.bim.sdk.utils.Assert;

import io.jsonwebtoken.Jwts;
import io.jsonwebtoken.SignatureAlgorithm;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.Charset;
import java.security.Key;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.UUID;
import java.util.concurrent.TimeUnit;
import java.util.function.Consumer;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.crypto.spec.SecretKeySpec;

import lombok.NonNull;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Interceptor;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Request Client.
 */
public abstract class RequestClient {

    private static final Logger log = LoggerFactory.getLogger(RequestClient.class);

    private static final String CONTENT_TYPE = "Content-Type";

    /**
     * Body used when post is given null data, since OkHttp's post needs a non-null body.
     */
    private static final byte[] EMPTY_BYTE = new byte[0];

    /**
     * Endpoint pattern.
     */
    private static final Pattern ENDPOINT_PATTERN = Pattern.compile("(?i)^(https?:/{2})?((?:[^/\\\\:\\.]+\\.)+[^/\\\\:\\.]+(?::\\d+)?)(?:/([a-z\\d\\-_]*)|$)");

    /**
     * The JWT issuer claim.
     */
    private static final String AUDIENCE = "LetsBIM";

    /**
     * Default request route
     */
    private static final String DEFAULT_ROUTE = "open-api";
    private static final String DEFAULT_SCHEMA = "https://";

    private static final Charset UTF8 = Charset.forName("UTF-8");

    private static final String AUTHORIZATION_HEADER = "Authorization";
    private static final String BEARER_TOKEN_PREFIX = "Bearer";
    private static final String BLANK = " ";

    private static final SignatureAlgorithm HS256 = SignatureAlgorithm.HS256;

    private static final ObjectMapper OBJECT_MAPPER = new ObjectMapper();

    private final String appKey;
    private final String endpoint;
    private final String appSecret;
    /**
     * HMAC key over the UTF-8 bytes of the trimmed secret, under HS256's JCA name; it signs every
     * token.
     */
    private final Key appSecretKey;
    /**
     * Set only in the constructor; buildBaseUrl always ends it with '/'.
     */
    private String baseUrl;

    /**
     * Read by the signing interceptor on every request; null or blank leaves the version parameter
     * off.
     */
    private String apiVersion;

    private final OkHttpClient httpClient;

    /**
     * The default passes the request on unchanged. The client's own interceptor looks this field
     * up per call, so a later setter call replaces it for new calls.
     */
    @NonNull
    private Interceptor intercepter = chain -> chain.proceed(chain.request());

    @NonNull
    private Interceptor networkIntercepter = chain -> chain.proceed(chain.request());

    public RequestClient(String endpoint, String appKey, String appSecret) {
        Assert.requireNonBlank(endpoint, "endpoint cannot be empty.");
        Assert.requireNonBlank(appKey, "appKey cannot be empty.");
        Assert.requireNonBlank(appSecret, "appSecret cannot be empty.");
        // Trimming happens after the blank checks, so the URL and the signing key use the trimmed
        // values; buildBaseUrl reads this.endpoint and so must run after it is set.
        this.endpoint = endpoint.trim();
        this.appKey = appKey.trim();
        this.appSecret = appSecret.trim();
        this.baseUrl = this.buildBaseUrl();
        this.appSecretKey = new SecretKeySpec(this.appSecret.getBytes(UTF8), HS256.getJcaName());
        this.httpClient = this.buildClient();
    }

    private String buildBaseUrl() {
        Matcher m = ENDPOINT_PATTERN.matcher(this.endpoint);
        if (!m.find()) {
            throw new IllegalArgumentException("Invalid endpoint value: " + this.endpoint + ". Format eg: https://open.api-host.example, open.api-host.example");
        }
        String schema = m.group(1);
        if (schema == null) schema = DEFAULT_SCHEMA;
        String host = m.group(2);
        String route = m.group(3);
        if (route == null || route.isEmpty()) route = DEFAULT_ROUTE;
        String prefix = String.format("%s%s/%s/", schema, host, route);
        if (log.isDebugEnabled()) {
            log.debug("Request base url: {}", prefix);
        }
        return prefix;
    }

    private OkHttpClient buildClient() {
        OkHttpClient.Builder clientBuilder = new OkHttpClient().newBuilder();
        // OkHttp runs application interceptors before network ones, and network ones in the order
        // added, so each call passes the user intercepter, then this signer, then the user network
        // intercepter, then the logger, which logs the URL with its version parameter. Network
        // interceptors run once per network attempt, so retries get a freshly signed token.
        clientBuilder
                .addNetworkInterceptor(chain -> {
                    // 处理 Token
                    Request request = chain.request();
                    // Adds a query parameter named "v" plus the version, with no value: with
                    // version "4.4.1" a call to file/list goes to .../open-api/file/list?v4.4.1.
                    if (apiVersion != null && apiVersion.trim().length() != 0) {
                        return chain.proceed(request.newBuilder()
                                .header(AUTHORIZATION_HEADER, buildToken(request))
                                .header("Accept-Encoding", "gzip, deflate, br")
                                .header("Accept", "*/*")
                                .url(request.url().newBuilder().addQueryParameter("v" + apiVersion, null).build())
                                .build());
                    } else {
                        return chain.proceed(request.newBuilder()
                                .header(AUTHORIZATION_HEADER, buildToken(request))
                                .header("Accept-Encoding", "gzip, deflate, br")
                                .header("Accept", "*/*")
                                .build());
                    }
                })
                // users interceptor
                .addInterceptor(chain -> this.intercepter.intercept(chain))
                .addNetworkInterceptor(chain -> this.networkIntercepter.intercept(chain))
                .addNetworkInterceptor(chain -> {
                    // 请求日志
                    Request request = chain.request();
                    if (log.isDebugEnabled()) {
                        log.debug("Send request: {} ", request.url().url().toString());
                    }
                    return chain.proceed(request);
                })
                .readTimeout(480000, TimeUnit.MILLISECONDS)
                .writeTimeout(300000, TimeUnit.MILLISECONDS)
                .connectTimeout(5000, TimeUnit.MILLISECONDS)
                .retryOnConnectionFailure(true);
        return clientBuilder.build();
    }

    public byte[] toJson(Object object) throws JsonProcessingException {
        return OBJECT_MAPPER.writeValueAsBytes(object);
    }

    /**
     * Builds "Bearer <jwt>" with issuer LetsBIM, audience the app key, an id from businessId or a
     * random UUID when that is null, and issue and expiry times from one clock reading, signed
     * HS256 with the secret key.
     */
    private String buildToken(Request request) {
        long nowMillis = System.currentTimeMillis();
        return String.join(BLANK, BEARER_TOKEN_PREFIX, Jwts.builder()
                .setIssuer(AUDIENCE)
                .setAudience(this.appKey)
                .setId(Optional.ofNullable(this.businessId(request)).orElseGet(() -> UUID.randomUUID().toString()))
                .setIssuedAt(new Date(nowMillis))
                .setExpiration(new Date(nowMillis + 300000)) // 5min 过期
                .setHeaderParam("typ", "JWT")
                .setHeaderParam("category", "java_sdk")
                .signWith(HS256, this.appSecretKey)
                .compact()
        );
    }

    /**
     * Request business id.
     *
     * @param request the http request
     * @return the business id
     */
    public String businessId(Request request) {
        return null;
    }

    /**
     * Send request and get origin response.
     *
     * @param request the http request
     * @return the response
     * @throws IOException exception
     */
    public final Response execute(Request request) throws IOException {
        // Skips parsing; the caller owns the Response and must close it to return the connection
        // to the pool.
        return this.httpClient.newCall(request).execute();
    }

    /**
     * Send request and get result.
     *
     * @param request the http request
     * @param clazz   the response raw data type
     * @param <T>     the response raw data type
     * @return the result
     * @throws IOException exception
     */
    public final <T> Result<T> executeResult(Request request, Class<T> clazz) throws IOException {
        // The Response is closed here, whatever its status, so its connection goes back to the pool.
        try (Response response = this.httpClient.newCall(request).execute()) {
            return this.parseResult(response, clazz);
        }
    }

    /**
     * Async send request and get result to callback.
     *
     * @param request  http request
     * @param callback the response callback
     */
    public final void executeAsync(Request request, Callback callback) {
        // The callback receives the open Response and is responsible for closing it.
        this.httpClient.newCall(request).enqueue(callback);
    }

    /**
     * Async send request and get result to callback.
     *
     * @param request  the http request
     * @param clazz    the response raw data type
     * @param callback call with result
     * @param <T>      the response raw data type
     */
    public final <T> void executeResultAsync(Request request, Class<T> clazz, Consumer<Result<T>> callback) {
        this.httpClient.newCall(request).enqueue(new Callback() {
            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // Closing r closes the response even if parsing or the callback throws.
                try (Response r = response) {
                    callback.accept(RequestClient.this.parseResult(r, clazz));
                }
            }

            @Override
            public void onFailure(Call call, IOException e) {
                // Transport failures become a Result with the REQUEST_EXCEPTION code and the
                // exception message, or a fixed text when there is none; no payload is set.
                callback.accept(new Result<T>()
                        .setCode(StatusEnum.REQUEST_EXCEPTION.getCode())
                        .setMessage(Optional.ofNullable(e == null ? null : e.getMessage())
                                .orElse("Exception In Response"))
                );
            }
        });
    }

    public final <T> Result<T> get(Request request, Class<T> clazz) throws IOException {
        Request.Builder builder = request.newBuilder();
        // Content-Type defaults to application/json only when the request has none, and the method
        // is forced to GET whatever the request held.
        if (request.header(CONTENT_TYPE) == null) {
            builder.header(CONTENT_TYPE, "application/json");
        }
        return this.executeResult(builder.get().build(), clazz);
    }

    public final <T> Result<T> post(Request request, Class<T> clazz, String mediaType, byte[] data) throws IOException {
        Request.Builder builder = request.newBuilder();
        if (request.header(CONTENT_TYPE) == null) {
            builder.header(CONTENT_TYPE, "application/json");
        }
        // The body's media type defaults to application/json independently of the header, and null
        // data becomes an empty byte array.
        if (mediaType == null) {
            mediaType = "application/json";
        }
        return this.executeResult(builder.post(
                RequestBody.create(MediaType.parse(mediaType), Optional.ofNullable(data).orElse(RequestClient.EMPTY_BYTE)))
                .build(), clazz);
    }

    private static final String EMPTY_STRING = "";

    public final <T> Result<T> post(Request request, Class<T> clazz, String mediaType, String text) throws IOException {
        Request.Builder builder = request.newBuilder();
        if (request.header(CONTENT_TYPE) == null) {
            builder.header(CONTENT_TYPE, "application/json");
        }
        // Same defaults as the byte-array overload; null text becomes an empty string.
        if (mediaType == null) {
            mediaType = "application/json";
        }
        return this.executeResult(builder.post(
                RequestBody.create(MediaType.parse(mediaType), Optional.ofNullable(text).orElse(RequestClient.EMPTY_STRING)))
                .build(), clazz);
    }

    public final <T> Result<T> postFormData(Request request, Class<T> clazz, List<MultipartBody.Part> parts) throws IOException {
        MultipartBody.Builder builder = new MultipartBody.Builder().setType(MultipartBody.FORM);
        // Null parts are dropped and the rest keep their order. An empty or all-null list reaches
        // build() with no parts, which OkHttp rejects with IllegalStateException; any Content-Type
        // already on the request is replaced.
        if (parts != null) {
            parts.stream().filter(p -> p != null).forEachOrdered(builder::addPart);
        }
        return this.executeResult(
                request.newBuilder()
                        .header(CONTENT_TYPE, "multipart/form-data")
                        .post(builder.build())
                        .build(), clazz);
    }

    /**
     * Same as postFormData but sends the multipart body with PUT.
     */
    public final <T> Result<T> putFormData(Request request, Class<T> clazz, List<MultipartBody.Part> parts) throws IOException {
        MultipartBody.Builder builder = new MultipartBody.Builder().setType(MultipartBody.FORM);
        if (parts != null) {
            parts.stream().filter(p -> p != null).forEachOrdered(builder::addPart);
        }
        return this.executeResult(
                request.newBuilder()
                        .header(CONTENT_TYPE, "multipart/form-data")
                        .put(builder.build())
                        .build(), clazz);
    }

    public String buildUrl(@NonNull String uri) {
        if (this.baseUrl.endsWith("/")) {
            if (uri.startsWith("/")) {
                uri = uri.substring(1);
            }
            return this.baseUrl + uri;
        }
        if (!uri.startsWith("/")) {
            uri = uri + "/";
        }
        return this.baseUrl + uri;
    }

    /**
     * Starts from the HTTP status and message; a non-2xx response is returned with those, and its
     * body is never read.
     */
    public <T> Result<T> parseResult(Response response, @NonNull Class<T> clazz) {
        Result<T> result = new Result<T>()
                .setCode(response.code())
                .setMessage(response.message() == null ? "请求成功" : response.message());
        if (response.isSuccessful()) {
            try {
                // A 2xx body must be the envelope with code, message and result; a literal JSON
                // null reads as null and becomes a REQUEST_EXCEPTION result.
                Result<?> r = OBJECT_MAPPER.readValue(response.body().byteStream(), Result.class);
                if (r == null) {
                    if (log.isDebugEnabled()) {
                        log.error("Response Empty Body.");
                    }
                    return result.setCode(StatusEnum.REQUEST_EXCEPTION.getCode()).setMessage("Request Data Error");
                }
                if (log.isDebugEnabled()) {
                    log.debug(r.toString());
                }
                // The envelope's code and message replace the HTTP ones, so a 200 response can
                // still carry an error code.
                result.setCode(r.getCode()).setMessage(r.getMessage());
                // Void callers get only code and message, and a missing payload leaves the result
                // null.
                if (Void.class.equals(clazz)) return result;
                Object obj = r.getResult();
                if (obj == null) return result;
                if (clazz.isInstance(obj)) {
                    result.setResult((T) obj);
                    return result;
                }
                // A JSON object target is filled from the Map entry by entry, skipping null keys
                // and turning the other keys into strings.
                if (obj instanceof Map && JSONObject.class.isAssignableFrom(clazz)) {
                    JSONObject j = new JSONObject();
                    ((Map<?, ?>) obj).entrySet().stream().filter(entry -> entry != null && entry.getKey() != null)
                            .forEach(entry -> j.put(entry.getKey().toString(), entry.getValue()));
                    result.setResult((T) j);
                    return result;
                }
                // Anything else, such as a Map for an entity class, is written back to JSON and
                // read again as clazz; a mismatch lands in the IOException branch.
                result.setResult(OBJECT_MAPPER.readValue(OBJECT_MAPPER.writeValueAsBytes(obj), clazz));
            } catch (JsonParseException e) {
                log.error("Response body is not a JSON string.", e);
                result.setCode(StatusEnum.REQUEST_EXCEPTION.getCode()).setMessage("Request Data Error");
            } catch (IOException e) {
                log.error("Parse response error.", e);
                result.setCode(StatusEnum.REQUEST_EXCEPTION.getCode()).setMessage(Optional.ofNullable(e.getMessage()).orElse("Request Data Error"));
            }
        }
        return result;
    }

    public String stringResult(Response response) {
        try {
            // Reads the whole body into memory; a read error is logged and gives null instead of
            // an exception.
            return response.body().string();
        } catch (IOException e) {
            log.error("Parse response error.", e);
            return null;
        }
    }

    public byte[] byteResult(Response response) {
        try {
            return response.body().bytes();
        } catch (IOException e) {
            log.error("Parse response error.", e);
            return null;
        }
    }


    public InputStream streamResult(Response response) {
        // Nothing is buffered; the caller must read and close the stream.
        return response.body().byteStream();
    }

    /**
     * url goes through buildUrl, so it is taken relative to baseUrl. If the call itself throws,
     * false is returned and the output stream is left open, unlike the paths through
     * downloadByUrlDo.
     */
    public boolean downloadByUrl(String url, OutputStream outputStream) {
        Request request = new Request.Builder()
                .url(this.buildUrl(url))
                .build();
        Response response = null;
        try {
            response = this.httpClient.newCall(request).execute();
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
        return this.downloadByUrlDo(response, outputStream);
    }

    /**
     * Copies in 10 KB chunks; a non-2xx answer copies nothing and gives false. Both streams are
     * closed in every case, including the caller's output stream. An error while closing is only
     * printed, and the method still returns its result.
     */
    private boolean downloadByUrlDo(Response response, OutputStream outputStream) {
        int bufferLen = 10240;
        // The body stream is taken before the status check so the finally block closes it on every
        // path, including a non-2xx answer.
        InputStream inputStream = response.body().byteStream();
        try {
            if (!response.isSuccessful()) {
                return false;
            }
            int len = 0;
            byte[] buffer = new byte[bufferLen];
            while ((len = inputStream.read(buffer)) != -1) {
                outputStream.write(buffer, 0, len);
            }
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        } finally {
            try {
                if (inputStream != null) {
                    inputStream.close();
                }
                if (outputStream != null) {
                    outputStream.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return true;
    }

    /**
     * 设置接口版本号
     */
    public RequestClient apiVersion(String apiVersion) {
        // Takes effect on the next request sent; no client rebuild is needed.
        this.apiVersion = apiVersion;
        return this;
    }

    @NonNull
    public Interceptor intercepter() {
        return this.intercepter;
    }

    /**
     * Lombok rejects a null argument with a NullPointerException; the replacement applies to calls
     * started afterwards.
     */
    public RequestClient intercepter(@NonNull Interceptor intercepter) {
        this.intercepter = intercepter;
        return this;
    }

    @NonNull
    public Interceptor networkIntercepter() {
        return this.networkIntercepter;
    }

    public RequestClient networkIntercepter(@NonNull Interceptor networkIntercepter) {
        this.networkIntercepter = networkIntercepter;
        return this;
    }
}
