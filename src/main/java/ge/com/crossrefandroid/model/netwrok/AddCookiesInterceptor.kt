/*
 * Adds each cookie that ReceivedCookiesInterceptor stored in ServiceBuilder.instance.cookies to
 * every outgoing request as a separate Cookie header.
 */
package ge.com.crossrefandroid.model.netwrok

import android.util.Log

import java.io.IOException

import okhttp3.Interceptor
import okhttp3.Response

class AddCookiesInterceptor : Interceptor {

    @Throws(IOException::class)
    override fun intercept(chain: Interceptor.Chain): Response {
        val builder = chain.request().newBuilder()
        for (cookie in ServiceBuilder.instance.cookies) {
            builder.addHeader("Cookie", cookie)
            // Only the header name is logged, never the cookie value.
            Log.v("OkHttp", "Adding Header: Cookie")
        }

        return chain.proceed(builder.build())
    }

}
