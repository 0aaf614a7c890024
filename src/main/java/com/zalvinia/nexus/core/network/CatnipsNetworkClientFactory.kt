/*
 * Builds the OkHttp client, the Retrofit instance and typed service proxies from a
 * CatnipsNetworkConfig. Every request passes through one interceptor that adds the config's common
 * headers and a bearer token. If the response then calls for an auth refresh, it retries once with
 * a newer token. retrofit builds its own client through okHttpClient unless one is passed in, and
 * createService wraps retrofit.
 */
package com.zalvinia.nexus.core.network

import com.jakewharton.retrofit2.converter.kotlinx.serialization.asConverterFactory
import java.util.concurrent.TimeUnit
import kotlinx.serialization.json.Json
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.logging.HttpLoggingInterceptor
import retrofit2.Retrofit

object CatnipsNetworkClientFactory {
    private val jsonMediaType = "application/json".toMediaType()

    fun okHttpClient(config: CatnipsNetworkConfig): OkHttpClient {
        val builder = OkHttpClient.Builder()
            .connectTimeout(30, TimeUnit.SECONDS)
            .writeTimeout(120, TimeUnit.SECONDS)
            .readTimeout(120, TimeUnit.SECONDS)
            .addInterceptor { chain ->
                val request = chain.request()
                val accessToken = CatnipsAuthTokenProvider.accessToken
                // A null or blank token counts as absent, so no Authorization header is sent and
                // no refresh is tried, even on a 401.
                val hasAccessToken = accessToken?.isNotBlank() == true

                val requestBuilder = request.newBuilder()
                // Common headers never override headers already set on the request.
                config.commonHeadersProvider().forEach { (key, value) ->
                    if (request.header(key) == null) {
                        requestBuilder.header(key, value)
                    }
                }
                if (hasAccessToken) {
                    // header() replaces, so the token wins over any Authorization value already on
                    // the request or set from the common headers.
                    requestBuilder.header("Authorization", "Bearer $accessToken")
                }

                val finalRequest = requestBuilder.build()
                val response = chain.proceed(finalRequest)
                // requiresAuthRefresh is true on HTTP 401 or on a JSON body with "code": 401;
                // otherwise, or if no token was sent, the first response is returned.
                if (!response.requiresAuthRefresh() || !hasAccessToken) {
                    response
                } else {
                    // Retry once with a refreshed token, only if a different one was obtained.
                    val newAccessToken = CatnipsAuthTokenProvider.refreshAccessToken(
                        staleToken = accessToken,
                    )
                    if (newAccessToken.isNullOrBlank() || newAccessToken == accessToken) {
                        response
                    } else {
                        // The first response must be closed before proceeding again, or its
                        // connection stays held.
                        response.close()
                        val retryRequest = finalRequest.newBuilder()
                            .header("Authorization", "Bearer $newAccessToken")
                            .build()
                        // Only one retry is made, and its response is returned whatever its
                        // status.
                        chain.proceed(retryRequest)
                    }
                }
            }

        if (config.enableHttpLogging) {
            // Added after the auth interceptor, it logs each request that interceptor proceeds
            // with, including a retry, and it hides the Authorization value.
            builder.addInterceptor(
                HttpLoggingInterceptor().apply {
                    level = HttpLoggingInterceptor.Level.BODY
                    redactHeader("Authorization")
                },
            )
        }

        return builder.build()
    }

    /**
     * The base URL is trimmed and given a trailing slash, so " api/v1 " becomes "api/v1/"; a blank
     * URL throws IllegalArgumentException.
     */
    fun retrofit(
        config: CatnipsNetworkConfig,
        client: OkHttpClient = okHttpClient(config),
        json: Json = catnipsJson,
    ): Retrofit =
        Retrofit.Builder()
            .baseUrl(config.normalizedBaseUrl())
            .client(client)
            .addConverterFactory(
                json.asConverterFactory(jsonMediaType),
            )
            .build()

    /**
     * Reified T gives T::class.java, and each call builds a new Retrofit and, by default, a new
     * OkHttpClient.
     */
    inline fun <reified T> createService(
        config: CatnipsNetworkConfig,
        client: OkHttpClient = okHttpClient(config),
        json: Json = catnipsJson,
    ): T =
        retrofit(
            config = config,
            client = client,
            json = json,
        ).create(T::class.java)
}
