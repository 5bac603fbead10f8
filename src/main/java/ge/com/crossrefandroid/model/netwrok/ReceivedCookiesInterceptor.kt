package ge.com.crossrefandroid.model.netwrok

import java.io.IOException

import okhttp3.Interceptor
import okhttp3.Response

class ReceivedCookiesInterceptor :Interceptor {

    @Throws(IOException::class)
    override fun intercept(chain: Interceptor.Chain): Response {
        val originalResponse = chain.proceed(chain.request())

        // Each Set-Cookie value is stored as its name=value pair, without attributes, and replaces
        // the stored value of the same name, so a renewed cookie is sent alone.
        if (originalResponse.headers("Set-Cookie").isNotEmpty()) {
            for(header in originalResponse.headers("Set-Cookie")) {
                val cookie = header.substringBefore(";")
                ServiceBuilder.instance.cookies.removeAll { it.substringBefore("=") == cookie.substringBefore("=") }
                ServiceBuilder.instance.cookies.add(cookie)
            }
        }
        return originalResponse
    }
}
