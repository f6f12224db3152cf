/*
 * Builds the HTTP stack for one backend described by MobiRestSettings: an OkHttpClient, with
 * Retrofit service proxies on top of it. Static setters hold process-wide options: default cache,
 * curl or HTTP logging, logging headers and Stetho. These are read only when
 * createHttpClientBuilder runs, so they must be set before the first getHttpClient call to reach
 * the shared client. Per-connector options (cache, DNS, app and network interceptors) are gathered
 * in Builder and copied in the constructor. getHttpClient and the service getters are synchronized
 * and create their object once, so all cached services share one client; getNewService and
 * getRetrofit build new instances on each call.
 */
package com.symerex.client.rest;

import com.google.gson.GsonBuilder;
import com.symerex.client.rest.diagcodes.MobiCallAdapterFactoriesKt;
import com.symerex.client.rest.interceptors.CarrierProductInterceptor;
import com.symerex.client.rest.interceptors.CurlLoggerInterceptor;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.TimeUnit;

import okhttp3.Cache;
import okhttp3.Dns;
import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.logging.HttpLoggingInterceptor;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class MobiRestConnector {
    public static final String CACHE_TIME_DEFAULT = null;
    /**
     * Sent as the Cache-Control header value on the PrefsAPI read calls.
     */
    public static final String CACHE_TIME_ZERO = "no-cache";
    public static final String CACHE_SUB_DIR = "symerex_http_cache";
    /**
     * 30 MiB, which is 31,457,280 bytes.
     */
    public static final int CACHE_SIZE = 30 * 1024 * 1024;
    /**
     * Seconds, applied to the connect and read timeouts only; the write timeout keeps OkHttp's
     * default.
     */
    private static final int HTTP_TIME_OUT = 15;
    private static Cache sDefaultCache;
    private static boolean enableCurlLog = false;
    private static boolean enableFullLog = false;
    private static Interceptor stethoInterceptor;
    private OkHttpClient httpClientInstance = null;
    private CoreAPI coreAPIInstance = null;
    private PrefsAPI prefsAPIInstance = null;
    private GuideAPI guideAPIInstance = null;
    private OperatorAPI operatorAPIInstance = null;
    private MobiRestSettings mMobiRestSettings;
    private Cache mCache;

    private List<Interceptor> mAppInterceptors = new ArrayList<>();

    private List<Interceptor> mNetworkInterceptors = new ArrayList<>();

    private Dns mDns = null;
    private static CurlLoggerInterceptor.Logger curlLogger;
    private static HttpLoggingInterceptor.Logger logger;

    public MobiRestConnector(String protocol, String host, int port, String deviceId, String username, String password) {
        this(new MobiRestSettings(protocol, host, port, deviceId, username, password));
    }

    /**
     * The Builder's cache wins; sDefaultCache is used only when that is null. The choice is then
     * stored in mCache, so a later setDefaultCache does not change a connector that has already
     * resolved one. If both are null, the client runs without a cache.
     */
    private Cache getCache() {
        if (mCache == null) {
            mCache = sDefaultCache;
        }

        return mCache;
    }

    @SuppressWarnings("unused")
    public static void setDefaultCache(Cache cache) {
        sDefaultCache = cache;
    }

    public static void setEnableCurlLog(boolean enable, CurlLoggerInterceptor.Logger aLogger) {
        enableCurlLog = enable;
        // A null logger falls back to CurlLoggerInterceptor.Logger.DEFAULT, so the curl
        // interceptor always gets a logger when it is enabled.
        curlLogger = aLogger == null ? CurlLoggerInterceptor.Logger.DEFAULT : aLogger;
    }

    public static void setLogger(HttpLoggingInterceptor.Logger l) {
        MobiRestConnector.logger = l;
    }

    /**
     * LoggingHeader has source retention only, so it marks the expected keys for readers and tools
     * but changes nothing at run time.
     */
    public static void setLoggingHeader(@LoggingHeader String key, String value) {
        LoggingHeadersInterceptor.setLoggingHeader(key, value);
    }

    public static void setSessionId(UUID sessionId) {
        LoggingHeadersInterceptor.setSessionId(sessionId);
    }

    /**
     * Like the other static setters, this affects only clients built afterwards, since
     * getHttpClient keeps the first client it builds.
     */
    public static void setStethoInterceptor(Interceptor stethoInterceptor) {
        MobiRestConnector.stethoInterceptor = stethoInterceptor;
    }

    /** The Stetho interceptor the app set (debug builds or the Stetho flag), or null: other clients (ad tracking) add it too. */
    public static Interceptor getStethoInterceptor() {
        return stethoInterceptor;
    }

    public static void setUserAgent(String userAgent) {
        LoggingHeadersInterceptor.setUserAgent(userAgent);
    }

    public OkHttpClient.Builder createHttpClientBuilder() {
        return createHttpClientBuilder(null);
    }

    public synchronized CoreAPI getCoreServices() {
        if (coreAPIInstance == null) {
            // Created on the shared client from getHttpClient; because the getter is synchronized,
            // two threads racing here get the same proxy.
            coreAPIInstance = getRetrofit(getHttpClient()).create(CoreAPI.class);
        }
        return coreAPIInstance;
    }

    public synchronized GuideAPI getGuideServices() {
        if (guideAPIInstance == null) {
            guideAPIInstance = getRetrofit(getHttpClient()).create(GuideAPI.class);
        }
        return guideAPIInstance;
    }

    public synchronized OkHttpClient getHttpClient() {
        if (httpClientInstance == null) {
            OkHttpClient.Builder builder = createHttpClientBuilder();
            httpClientInstance = new OkHttpClient(builder);
        }
        return httpClientInstance;
    }

    public <T> T getNewService(Class<T> type) {
        // Not cached: each call builds a new Retrofit and a new proxy, though they reuse the
        // shared client.
        return getRetrofit(getHttpClient()).create(type);
    }

    public synchronized OperatorAPI getOperatorService() {
        if (operatorAPIInstance == null) {
            operatorAPIInstance = getRetrofit(getHttpClient()).create(OperatorAPI.class);
        }
        return operatorAPIInstance;
    }

    public synchronized PrefsAPI getPrefService() {
        if (prefsAPIInstance == null) {
            prefsAPIInstance = getRetrofit(getHttpClient()).create(PrefsAPI.class);
        }
        return prefsAPIInstance;
    }

    public Retrofit getRetrofit(OkHttpClient httpClient) {
        // The base URL is protocol, "://", host, ":" and port with no path, so the absolute paths
        // in the API interfaces resolve from the host root. Gson uses default settings, and the
        // Mobi call adapter factories are added to the Retrofit.Builder before build.
        return MobiCallAdapterFactoriesKt.addMobiCallAdapterFactories(
                new Retrofit.Builder()
                        .baseUrl(mMobiRestSettings.getProtocol() + "://" + mMobiRestSettings.getHost() + ":" + mMobiRestSettings.getPort())
                        .client(httpClient)
                        .addConverterFactory(GsonConverterFactory.create(new GsonBuilder().create()))
        ).build();
    }

    public MobiRestConnector(MobiRestSettings settings) {
        this(new Builder(), settings);
    }

    public OkHttpClient.Builder createHttpClientBuilder(HttpClientPolicy policy) {
        if (policy == null) {
            // Falls back to the interface defaults for every interceptor
            policy = new HttpClientPolicy() {
            };
        }

        OkHttpClient.Builder builder = new OkHttpClient.Builder();
        builder.connectTimeout(HTTP_TIME_OUT, TimeUnit.SECONDS);
        builder.readTimeout(HTTP_TIME_OUT, TimeUnit.SECONDS);
        Cache cache = getCache();
        if (cache != null) {
            builder.cache(cache);
        }

        // App interceptors run in the order added: the carrier product one first, then logging
        // headers, then the Builder's own. Later ones therefore receive the request as the earlier
        // ones passed it on.
        if (policy.canAddAppInterceptor(CarrierProductInterceptor.class)) {
            builder.addInterceptor(new CarrierProductInterceptor(mMobiRestSettings));
        }

        if (policy.canAddAppInterceptor(LoggingHeadersInterceptor.class)) {
            builder.addInterceptor(new LoggingHeadersInterceptor());
        }

        if (mAppInterceptors != null && !mAppInterceptors.isEmpty()) {
            for (Interceptor interceptor : mAppInterceptors) {
                // The policy is asked by class, so vetoing a class drops every instance of it.
                if (policy.canAddAppInterceptor(interceptor.getClass())) {
                    builder.addInterceptor(interceptor);
                }
            }
        }

        if (mNetworkInterceptors != null && !mNetworkInterceptors.isEmpty()) {
            for (Interceptor interceptor : mNetworkInterceptors) {
                if (policy.canAddNetworkInterceptor(interceptor.getClass())) {
                    builder.addNetworkInterceptor(interceptor);
                }
            }
        }

        if (mDns != null) {
            builder.dns(mDns);
        }

        // Curl logging and HttpLoggingInterceptor exclude each other: with curl logging on, the
        // logger from setLogger is ignored, and with neither set, no logging interceptor is added.
        if (enableCurlLog) {
            if (policy.canAddNetworkInterceptor(CurlLoggerInterceptor.class)) {
                builder.addNetworkInterceptor(new CurlLoggerInterceptor(curlLogger));
            }
        } else if (logger != null) {
            if (policy.canAddNetworkInterceptor(HttpLoggingInterceptor.class)) {
                HttpLoggingInterceptor interceptor = new HttpLoggingInterceptor(logger);
                // BODY logs headers and bodies; BASIC logs only the request and response lines.
                interceptor.setLevel(enableFullLog ? HttpLoggingInterceptor.Level.BODY : HttpLoggingInterceptor.Level.BASIC);
                builder.addNetworkInterceptor(interceptor);
            }
        }

        // Added last among the network interceptors, so Stetho sees the request after every other
        // network interceptor has changed it.
        if (stethoInterceptor != null && policy.canAddNetworkInterceptor(stethoInterceptor.getClass())) {
            builder.addNetworkInterceptor(stethoInterceptor);
        }

        // Returned unbuilt so callers can add settings before building their own client. Each call
        // creates new CarrierProductInterceptor and LoggingHeadersInterceptor instances.
        return builder;
    }

    public MobiRestConnector(Builder builder, MobiRestSettings settings) {
        mMobiRestSettings = settings;
        mCache = builder.mCache;

        // The lists are copied, so interceptors added to the Builder after construction do not
        // reach this connector; the cache and DNS objects are shared by reference.
        if (builder.mAppInterceptors != null)
            mAppInterceptors.addAll(builder.mAppInterceptors);

        if (builder.mNetworkInterceptors != null)
            mNetworkInterceptors.addAll(builder.mNetworkInterceptors);

        mDns = builder.mDns;
    }

    @Retention(RetentionPolicy.SOURCE)
    public @interface LoggingHeader {
    }

    /**
     * Both checks default to true; an implementation overrides one to keep a given interceptor
     * class out of a client built by createHttpClientBuilder(policy).
     */
    public interface HttpClientPolicy {
        default boolean canAddAppInterceptor(Class<? extends Interceptor> type) {
            return true;
        }

        default boolean canAddNetworkInterceptor(Class<? extends Interceptor> type) {
            return true;
        }
    }

    public static class Builder {

        Cache mCache;
        Dns mDns;
        List<Interceptor> mAppInterceptors = new ArrayList<>();
        List<Interceptor> mNetworkInterceptors = new ArrayList<>();

        public Builder addAppInterceptor(Interceptor interceptor) {
            mAppInterceptors.add(interceptor);
            return this;
        }

        public Builder addNetworkInterceptor(Interceptor interceptor) {
            mNetworkInterceptors.add(interceptor);
            return this;
        }

        public MobiRestConnector build(MobiRestSettings settings) {
            return new MobiRestConnector(this, settings);
        }

        public Builder cache(Cache cache) {
            mCache = cache;
            return this;
        }

        /**
         * The copy gets its own interceptor lists, so adding to one Builder does not affect the
         * other, but both share the same Cache and Dns objects.
         */
        public Builder copy() {
            Builder builder = new Builder();
            builder.mAppInterceptors = new ArrayList<>(mAppInterceptors);
            builder.mNetworkInterceptors = new ArrayList<>(mNetworkInterceptors);
            builder.mCache = mCache;
            builder.mDns = mDns;
            return builder;
        }

        public Builder dns(Dns dns) {
            mDns = dns;
            return this;
        }
    }

    /**
     * Header names; CLIENT_REQUEST_ID and SID are package-private, so only code in this package
     * refers to them.
     */
    public static class LoggingHeaders {

        public static final String APP_VERSION = "x-symerex-app-version";
        public static final String DEVICE_ID = "x-symerex-device-id";
        public static final String IP_ADDRESS = "x-symerex-source-ip";
        public static final String OPERATOR = "x-symerex-operator";
        public static final String PROFILE_ID = "x-symerex-profile-id";
        public static final String REQUEST_TAG = "x-symerex-request-tag";
        public static final String RETRY_COUNT_HEADER = "x-symerex-client-retry-count";
        static final String CLIENT_REQUEST_ID = "x-symerex-client-request-id";
        static final String SID = "x-symerex-sid";
    }
}
