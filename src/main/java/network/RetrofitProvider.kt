/*
 * Makes Retrofit instances for any base URL that use Moshi for JSON and answer with RxJava 2
 * Singles.
 */
package network

import okhttp3.OkHttpClient
import retrofit2.Retrofit
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory
import retrofit2.converter.moshi.MoshiConverterFactory
import java.util.concurrent.TimeUnit

/**
 * Every Retrofit it gives shares one OkHttp client whose timeouts are timeout seconds.
 */
class RetrofitProvider(timeout: Long) {
    /**
     * Each phase gets its own limit: a timeout of 10 allows 10 s to connect, 10 s for each read
     * and 10 s for each write.
     */
    private val client = OkHttpClient.Builder()
        .connectTimeout(timeout, TimeUnit.SECONDS)
        .readTimeout(timeout, TimeUnit.SECONDS)
        .writeTimeout(timeout, TimeUnit.SECONDS)
        .build()

    /**
     * Builds a new Retrofit on every call; Retrofit rejects a base URL whose path does not end in
     * a slash.
     */
    fun getRetrofit(baseUrl: String): Retrofit = Retrofit.Builder()
        .baseUrl(baseUrl)
        .client(client)
        .addConverterFactory(MoshiConverterFactory.create())
        .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
        .build()
}
