package ge.com.crossrefandroid.model.netwrok

import java.io.IOException

import okhttp3.Interceptor
import okhttp3.Response

class ReceivedCookiesInterceptor :Interceptor {

    @Throws(IOException::class)
    override fun intercept(chain: Interceptor.Chain): Response {
        val originalResponse = chain.proceed(chain.request())

        // Each Set-Cookie value is stored whole, attributes included. The set drops exact repeats
        // but never removes entries.
        if (originalResponse.headers("Set-Cookie").isNotEmpty()) {
            for(header in originalResponse.headers("Set-Cookie")) {
                ServiceBuilder.instance.cookies.add(header)
            }
        }
        return originalResponse
    }
}
