/*
 * Checks how ResponseErrorParser turns a failed Retrofit response into the message shown to the
 * user, from both readable and unreadable error bodies.
 */
package com.talvivan.ovconfig.http

import okhttp3.ResponseBody.Companion.toResponseBody
import org.junit.Assert.assertEquals
import org.junit.Test
import retrofit2.Response

class ResponseErrorParserTest {
    private fun parse(code: Int, body: String) =
        ResponseErrorParser.parseErrorMessage(Response.error<Any>(code, body.toResponseBody()))

    @Test
    fun `the server's message is read from an array, a string or an object`() {
        // From a JSON array, only the first element is returned.
        assertEquals("Invalid email or password", parse(401, """["Invalid email or password","x"]"""))
        // A string body comes back as its raw text, quotes included, and an object body as its
        // whole JSON text.
        assertEquals("\"plain\"", parse(422, "\"plain\""))
        assertEquals("""{"error":"bad"}""", parse(400, """{"error":"bad"}"""))
    }

    @Test
    fun `server errors, unreadable bodies and a missing path get fixed messages`() {
        // A 503 gives the fixed "Server Error" even though its body holds a readable message.
        assertEquals("Server Error", parse(503, "[\"down\"]"))
        assertEquals("Error Parsing Response", parse(400, ""))
        // An empty body gives "Error Parsing Response" for 400, but for 404 it gives "Not found"
        // followed by the request URL.
        assertEquals("Not found http://localhost/", parse(404, ""))
    }
}
