/*
 * Keeps one shared Retrofit instance for the catalog service. It is built from an OkHttp client
 * that runs the token interceptor and then the logging interceptor, and it converts JSON with a
 * lenient Gson. createService hands out interfaces from whatever Retrofit is current.
 * createServiceWithToken first stores the token and rebuilds Retrofit, so services created before
 * that call stay bound to the old instance.
 */
package melnevex.libv3.service.catalog

import com.google.gson.Gson
import com.google.gson.GsonBuilder
import okhttp3.Interceptor
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.Response
import okhttp3.logging.HttpLoggingInterceptor
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory
import java.util.concurrent.TimeUnit

object CatalogApiClient {
    private var token: String = ""

    private var baseUrl: String = "http://catalog.api.example/catalogpackage/"
    /**
     * At level NONE this interceptor writes nothing until its level is raised.
     */
    private val loggingInterceptor: HttpLoggingInterceptor = HttpLoggingInterceptor().setLevel(HttpLoggingInterceptor.Level.NONE)
    private var gson = GsonBuilder().setLenient().create()
    // Passes every request on unchanged; the token is only read here.
    private val tokenInterceptor: Interceptor = object : Interceptor {
        override fun intercept(chain: Interceptor.Chain): Response {
            val interceptToken = token
            if (interceptToken != "") {

            }
            val newRequest: Request
            val requestBuilder = chain!!.request().newBuilder()
            newRequest = requestBuilder.build()
            return chain.proceed(newRequest)
        }
    }
    /**
     * A connect timeout of zero means OkHttp never times out while connecting.
     */
    private val clientBuilder: OkHttpClient.Builder =
        OkHttpClient.Builder().connectTimeout(0, TimeUnit.SECONDS).addInterceptor(tokenInterceptor).addInterceptor(loggingInterceptor)
    /**
     * The base URL is read once, when the object is initialised, and gets an extra trailing slash
     * here.
     */
    private var retrofitBuilder: Retrofit.Builder =
        Retrofit.Builder().baseUrl("$baseUrl/").addConverterFactory(GsonConverterFactory.create(gson)).client(clientBuilder.build())
    private var retrofit: Retrofit = retrofitBuilder.build()

    fun <T> createService(serviceType: Class<T>): T {
        return retrofit.create(serviceType)
    }

    fun <T> createServiceWithToken(serviceType: Class<T>, token: String, apiVersion: String): T {
        this.token = token
        // This rebuild uses baseUrl as it is, without the extra slash. It also uses the current
        // gson, so a Gson passed to setGson only reaches the converter after this call.
        retrofitBuilder = Retrofit.Builder().baseUrl("$baseUrl").addConverterFactory(GsonConverterFactory.create(gson)).client(clientBuilder.build())
        retrofit = retrofitBuilder.build()
        return retrofit.create(serviceType)
    }

    /**
     * This only swaps the stored reference; the existing converter keeps its old Gson until
     * createServiceWithToken rebuilds.
     */
    fun setGson(gson: Gson?) {
        this.gson = gson
    }

    fun getGson(): Gson? {
        return this.gson
    }

    fun getTokenInterceptor(): Interceptor {
        return tokenInterceptor
    }
}
