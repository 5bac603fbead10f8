package ge.com.crossrefandroid.model.netwrok

import android.content.Context

import okhttp3.OkHttpClient

import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

/**
 * Single holder of the Retrofit client and of the cookie set that both interceptors read and fill.
 */
class ServiceBuilder private constructor() {
    var authToken = ""
    var cookies: HashSet<String> = HashSet()

    /**
     * Must run before buildService, which otherwise fails on a null mRetrofit. A repeat call
     * replaces the client but keeps the cookies.
     */
    fun init (context: Context) {

        mRetrofit = Retrofit.Builder()
            // The system property crossref.baseUrl points the app at another backend, such as the
            // stand-in in stubs/; without it the given address is used.
            .baseUrl(System.getProperty("crossref.baseUrl", BASE_URL))
            .client(getOkHttpClient(context))
            .addConverterFactory(GsonConverterFactory.create())
            .build()
    }

    private fun getOkHttpClient(context: Context) : OkHttpClient {
        try {
            val builder = OkHttpClient.Builder()

            // Adding runs before receiving, so cookies from a reply are first sent on the next
            // request.
            builder.addInterceptor(AddCookiesInterceptor())
            builder.addInterceptor(ReceivedCookiesInterceptor())

            return builder.build()
        } catch (e: Exception) {
            throw RuntimeException(e)
        }
    }

    // Create and Fetch Service object
    fun <T> buildService(service: Class<T>): T {
        return mRetrofit!!.create(service)
    }

    // Get Singleton object of Instance class
    companion object {
        private const val BASE_URL = "https://service.example/admin/public/api/v2/"
        private var mRetrofit: Retrofit? = null
        private var _instance: ServiceBuilder? = null

        /**
         * Created on first access.
         */
        @JvmStatic
        val instance: ServiceBuilder

            get() {
                if (_instance == null) {
                    _instance = ServiceBuilder()
                }
                return _instance!!
            }

        // The form the Kotlin callers use; the JVM name keeps it apart from the property's getter.
        @JvmName("instanceOf")
        fun getInstance() = instance
    }
}
