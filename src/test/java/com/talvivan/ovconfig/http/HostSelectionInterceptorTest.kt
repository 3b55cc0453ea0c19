/*
 * Checks that HostSelectionInterceptor moves device cloud requests to a host chosen at run time.
 * Each request goes through the interceptor under test and then a capture interceptor that records
 * the final URL and answers 200 itself, so no network is used.
 */
package com.talvivan.ovconfig.http

import okhttp3.Interceptor
import okhttp3.OkHttpClient
import okhttp3.Protocol
import okhttp3.Request
import okhttp3.Response
import okhttp3.ResponseBody.Companion.toResponseBody
import org.junit.Assert.assertEquals
import org.junit.Test

class HostSelectionInterceptorTest {
    private val interceptor = HostSelectionInterceptor()

    /** The URL the request leaves with, caught before it reaches the network. */
    private fun sent(url: String): String {
        var seen = ""
        // Placed after the interceptor under test, this one sees the URL as rewritten and ends the
        // chain with an empty 200 response.
        val capture = Interceptor { chain ->
            seen = chain.request().url.toString()
            Response.Builder().request(chain.request()).protocol(Protocol.HTTP_1_1).code(200).message("OK")
                .body("".toResponseBody()).build()
        }
        OkHttpClient.Builder().addInterceptor(interceptor).addInterceptor(capture).build()
            .newCall(Request.Builder().url(url).build()).execute().close()
        return seen
    }

    @Test
    fun `only device cloud hosts other than dataapi are moved to the chosen host`() {
        // Before setHost is called, URLs pass through unchanged.
        assertEquals("https://api.devicecloud.example/accounts?x=1", sent("https://api.devicecloud.example/accounts?x=1"))
        interceptor.setHost("http://staging.example:8080/")
        assertEquals("http://staging.example/accounts?x=1", sent("https://api.devicecloud.example/accounts?x=1"))
        // The dataapi host and hosts outside the device cloud are never rewritten.
        assertEquals("https://dataapi.devicecloud.example/a", sent("https://dataapi.devicecloud.example/a"))
        assertEquals("https://other.example/a", sent("https://other.example/a"))
    }
}
