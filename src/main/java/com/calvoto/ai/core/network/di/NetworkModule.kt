/*
 * Sets up the network layer for dependency injection. NetworkDataSource requests are served by
 * RetrofitNetwork. The singleton component provides one each of the JSON settings, both converter
 * factories, the logging interceptor and the base OkHttp call factory. RetrofitNetwork takes the
 * call factory lazily and builds its own client from it with the logging interceptor added.
 * JsonConverterFactory receives both converter factories and chooses between them per service
 * method.
 */
package com.calvoto.ai.core.network.di

import com.calvoto.ai.core.network.NetworkDataSource
import com.calvoto.ai.core.network.retrofit.interceptor.LoggingInterceptorLogger
import com.meltelor.core.network.retrofit.RetrofitNetwork
import com.meltelor.core.network.retrofit.interceptor.HeaderInterceptor
import dagger.Binds
import dagger.Module
import dagger.Provides
import javax.inject.Singleton
import kotlinx.serialization.json.Json
import okhttp3.Call
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.logging.HttpLoggingInterceptor
import retrofit2.Converter
import retrofit2.converter.gson.GsonConverterFactory
import retrofit2.converter.kotlinx.serialization.asConverterFactory

@Module
abstract class NetworkModule {

    @Binds
    abstract fun bindNetworkDataSource(retrofitNetwork: RetrofitNetwork): NetworkDataSource

    companion object {
        /** Keys the app does not know are skipped, so the server may add fields. */
        @Provides
        @Singleton
        fun provideNetworkJson(): Json = Json { ignoreUnknownKeys = true }

        @Provides
        @Singleton
        fun provideGsonConverterFactory(): GsonConverterFactory = GsonConverterFactory.create()

        /**
         * This is the only plain Converter.Factory binding, so JsonConverterFactory's untyped
         * factory parameter receives this kotlinx one, next to Gson's factory.
         */
        @Provides
        @Singleton
        fun provideKotlinSerializationConverterFactory(networkJson: Json): Converter.Factory =
            networkJson.asConverterFactory("application/json".toMediaType())

        /**
         * BODY logs the headers and bodies of each request and response through
         * LoggingInterceptorLogger. This interceptor is not on the client below; RetrofitNetwork
         * adds it to the client it builds.
         */
        @Provides
        @Singleton
        fun provideLoggingInterceptor(loggingInterceptorLogger: LoggingInterceptorLogger): HttpLoggingInterceptor =
            HttpLoggingInterceptor(loggingInterceptorLogger).apply { level = HttpLoggingInterceptor.Level.BODY }

        /**
         * Only the header interceptor goes on this client. It is exposed as Call.Factory, and
         * RetrofitNetwork casts it back to OkHttpClient to extend it.
         */
        @Provides
        @Singleton
        fun okHttpCallFactory(headerInterceptor: HeaderInterceptor): Call.Factory =
            OkHttpClient.Builder().addInterceptor(headerInterceptor).build()
    }
}
