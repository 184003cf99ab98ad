/*
 * Turns an endpoint, app key and app secret into a base URL and a configured OkHttpClient for the
 * SDK's HTTP calls. buildBaseUrl splits the endpoint into scheme, host and an optional first path
 * segment. buildClient chains interceptors so that each request sent on the network carries a
 * fresh HS256-signed JWT in the Authorization header. Custom interceptors must be set before
 * buildClient is called, because it reads those fields only once. apiVersion, by contrast, is read
 * by the signing interceptor on every request, so setApiVersion still takes effect after the
 * client is built.
 */
package com.dratemex.bim.sdk.service;

import io.jsonwebtoken.Jwts;
import io.jsonwebtoken.SignatureAlgorithm;

import java.nio.charset.Charset;
import java.security.Key;
import java.util.Date;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.crypto.spec.SecretKeySpec;

import lombok.NonNull;

import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;

import org.apache.commons.codec.digest.DigestUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Http请求客户端Client构造器
 */
public class ClientBuilder {
	private static final Logger log = LoggerFactory.getLogger(ClientBuilder.class);

	/**
	 * Fixed audience claim that buildToken puts in every token.
	 */
	private static final String AUDIENCE = "LetsBIM";
	private static final String AUTHORIZATION_HEADER = "Authorization";
	private static final String BEARER_TOKEN_PREFIX = "Bearer";
	private static final Charset UTF8 = Charset.forName("UTF-8");
	private static final String BLANK = " ";
	private static final SignatureAlgorithm HS256 = SignatureAlgorithm.HS256;

	private final String appKey;
	private final String endpoint;
	private final String appSecret;
	/**
	 * Built once from the secret's UTF-8 bytes and reused to sign every token.
	 */
	private final Key appSecretKey;
	/**
	 * Optional. When it is null or blank, no version query parameter is added; it is not final, so
	 * it can change after the client exists.
	 */
	private String apiVersion;

	private static final Pattern ENDPOINT_PATTERN = Pattern
			.compile("(?i)^(https?:/{2})?((?:[^/\\\\:\\.]+\\.)+[^/\\\\:\\.]+(?::\\d+)?)(?:/([a-z\\d\\-_]*)|$)");
	private static final String DEFAULT_ROUTE = "open-api";
	private static final String DEFAULT_SCHEMA = "https://";

	/**
	 * Application-level hook that passes requests through by default. Application interceptors run
	 * before network interceptors, so this one sees requests before the Authorization header is
	 * added.
	 */
	@NonNull
	private Interceptor intercepter = chain -> {
	    return chain.proceed(chain.request());
	};

	/**
	 * Network-level hook that passes requests through by default. It is added after the signing
	 * and logging interceptors, so it sees the request with the Authorization header already set.
	 */
	@NonNull
	private Interceptor networkIntercepter = chain -> {
	    return chain.proceed(chain.request());
	};
	
	/**
	 * 
	 * @param endpoint
	 *            API 请求地址
	 * @param appKey
	 *            应用 AppKey
	 * @param appSecret
	 *            应用 AppSecret
	 */
	public ClientBuilder(String endpoint, String appKey, String appSecret) {
		this.endpoint = endpoint;
		this.appKey = appKey;
		this.appSecret = appSecret;
		// A null appSecret fails here with a NullPointerException, so construction needs a
		// non-null secret.
		this.appSecretKey = new SecretKeySpec(this.appSecret.getBytes(UTF8), HS256.getJcaName());
	}

	/**
	 * 获取Http请求BaseURL
	 * 
	 * @return
	 */
	public String buildBaseUrl() {

		Matcher m = ENDPOINT_PATTERN.matcher(endpoint);
		if (!m.find()) {
			throw new IllegalArgumentException(
					"Invalid endpoint value: " + endpoint + ". Format eg: https://open.example, open.example");
		}

		String prefix;

		String schema = m.group(1);
		schema = schema == null ? DEFAULT_SCHEMA : schema;
		String host = m.group(2);

		String route = m.group(3);

		// route is null when the host is followed by end of input. Both forms end with "/", so
		// buildUrl can append relative paths directly.
		if (route == null) {
			prefix = String.format("%s%s/", schema, host);
		} else {
			prefix = String.format("%s%s/%s/", schema, host, route);
		}

		if (log.isDebugEnabled()) {
			log.info("Request base url: {}", prefix);
		}
		return prefix;
	}

	/**
	 * Each call builds a new client from the current interceptor fields, so interceptors set later
	 * do not reach a client that already exists. The client connects within 5 s, writes for up to
	 * 300 s and reads for up to 480 s, which leaves room for long uploads and slow replies. Failed
	 * connections are retried.
	 */
	public OkHttpClient buildClient() {
		// 构造 client
		OkHttpClient.Builder clientBuilder = new OkHttpClient().newBuilder();

		// 添加签名拦截器
		clientBuilder.addNetworkInterceptor(chain -> {
			// As a network interceptor, this runs for every network attempt, including retries and
			// redirects. Each attempt therefore gets a token with fresh issue and expiry times.
			Request request = chain.request();
			// 添加签名
			if (apiVersion == null || apiVersion.trim().length() == 0) {
				return chain.proceed(request.newBuilder().header(AUTHORIZATION_HEADER, buildToken(request)).build());
			} else {
				// With version "2", a valueless query parameter named "v2" is appended, as in
				// ".../folder/list?v2". The token is built from the request before this parameter
				// is added.
				return chain.proceed(
						request.newBuilder().header(AUTHORIZATION_HEADER, buildToken(request)).url(request.url()
								.newBuilder().addQueryParameter("v" + apiVersion, null).build()).build());
			}
		})
		// 添加调试日志拦截器
		.addNetworkInterceptor(chain -> {
			// Runs after signing, so the check shows whether the token was attached. Only its
			// presence is logged, never its value.
			Request request = chain.request();
			if (log.isDebugEnabled()) {
				log.info("Send request: {} ", request.url().url().toString());
				log.info("Authorization header: {}", request.header(AUTHORIZATION_HEADER) == null ? "absent" : "present");
			}
			return chain.proceed(request);
		})
		//用户自定义拦截器
		.addInterceptor(intercepter)
		.addNetworkInterceptor(networkIntercepter)
		
		.readTimeout(480000L, TimeUnit.MILLISECONDS)
		.writeTimeout(300000L, TimeUnit.MILLISECONDS)
		.connectTimeout(5000L, TimeUnit.MILLISECONDS)
		.retryOnConnectionFailure(true);

		OkHttpClient httpClient = clientBuilder.build();
		
		return httpClient;
	}

	/**
	 * 设置请求校验 Token
	 * 
	 * @param request
	 * @return
	 */
	private String buildToken(Request request) {

		// The token is valid for two minutes from this moment: iat is nowMillis and exp is
		// nowMillis + 120000.
		long nowMillis = System.currentTimeMillis();
		final int timeout = 2 * 60 * 1000; // 2 mins

		// The issuer is the app key and the jti is a digest of the request. The token is signed
		// with HS256 using appSecretKey and returned as "Bearer <jwt>" with a single space.
		String authorizationToken = Jwts.builder().setIssuer(appKey).setAudience(AUDIENCE) // 接收方
				.setId(createBusinessId(request)).setIssuedAt(new Date(nowMillis)) // 签发时间
				.setExpiration(new Date(nowMillis + timeout)) // 过期时间
				.setHeaderParam("typ", "JWT").signWith(HS256, appSecretKey)
				.compact();

		return String.join(BLANK, BEARER_TOKEN_PREFIX, authorizationToken);
	}

	private String createBusinessId(Request request) {
		return DigestUtils.md5Hex(String.join(BLANK, request.method(), request.url().url().toString(),
				String.valueOf(request.hashCode())));
	}

	/**
	 * The signing interceptor reads this on each request, so it can be changed at any time. Null
	 * or blank turns the version parameter off.
	 */
	public void setApiVersion(String apiVersion) {
		this.apiVersion = apiVersion;
	}

	@NonNull
    public Interceptor intercepter() {
        return this.intercepter;
    }

    public ClientBuilder intercepter(@NonNull Interceptor intercepter) {
        this.intercepter = intercepter;
        return this;
    }

    @NonNull
    public Interceptor networkIntercepter() {
        return this.networkIntercepter;
    }

    /**
     * Same null check and chaining as intercepter. It too must be set before buildClient.
     */
    public ClientBuilder networkIntercepter(@NonNull Interceptor networkIntercepter) {
        this.networkIntercepter = networkIntercepter;
        return this;
    }
}
