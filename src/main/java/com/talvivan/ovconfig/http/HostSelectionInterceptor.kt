/*
 * Sends outgoing OkHttp requests to a host chosen at run time. setHost parses and stores a URL,
 * and intercept copies that URL's scheme and host onto matching requests before passing them down
 * the chain. Until setHost succeeds, every request passes through unchanged.
 */
package com.talvivan.ovconfig.http

import okhttp3.HttpUrl
import okhttp3.HttpUrl.Companion.toHttpUrl
import okhttp3.Interceptor
import okhttp3.Response
import java.io.IOException
import java.net.URISyntaxException

/**
 * An OkHttp interceptor which assigns the protocol and host parts of the URL to the dynamic value
 * of the [hostUrl].
 */
class HostSelectionInterceptor : Interceptor {
    /**
     * Volatile, so a host set on one thread is seen by OkHttp's calling threads. intercept reads
     * it once into a local, so a single request uses a single value.
     */
    @Volatile
    private var hostUrl: HttpUrl? = null

    @Throws(IOException::class)
    override fun intercept(chain: Interceptor.Chain): Response {
        var request = chain.request()
        val host = this.hostUrl
        if (host != null) {
            // Only hosts that contain the cloud marker and do not start with the data prefix are
            // redirected, and their path and query are kept.
            if (request.url.host.contains("devicecloud")
                && !request.url.host.startsWith("dataapi")) {
                try {
                        val newUrl: HttpUrl = request.url.newBuilder()
                            .scheme(host.scheme)
                            .host(host.toUrl().toURI().host)
                            .build()
                        request = request.newBuilder()
                            .url(newUrl)
                            .build()
                } catch (e: URISyntaxException) {
                    e.printStackTrace()
                }
            }
        }
        return chain.proceed(request)
    }

    fun setHost(host: String) {
        // toHttpUrl throws IllegalArgumentException for a string that is not a valid http or https
        // URL, and the previous host is then kept.
        this.hostUrl = host.toHttpUrl()
    }

}
