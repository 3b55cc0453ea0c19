/*
 * Turns a failed Retrofit response into a message string. Any 5xx code gets a fixed server-error
 * text. Otherwise the error body is read: a JSON object comes back as its JSON text, a JSON array
 * as its first element, and anything else as the raw body. Read or parse failures give a generic
 * text, or a not-found text with the request URL when the code is 404.
 */
package com.talvivan.ovconfig.http

import timber.log.Timber
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject
import org.json.JSONTokener
import retrofit2.Response
import java.io.IOException

class ResponseErrorParser {

    companion object {
        /**
         * @param response error response from the server
         */
        fun parseErrorMessage(response: Response<*>): String {
            // Check the response status code
            val statusCode = response.code()
            // Example: a 503 returns the fixed text without touching the body.
            return if(statusCode in 500..599) {
                "Server Error"
            } else {
                try {

                    // errorBody() returns null when request is success
                    if (response.errorBody() == null) {
                        return "Error parsing response"
                    }
                    // Json object implies returned one not String
                    var serverMessage = response.errorBody()!!.string()
                    val jsonToken: Any = JSONTokener(serverMessage).nextValue()
                    return if (jsonToken is JSONObject) {
                        JSONObject(serverMessage)
                            .toString()
                    } else {
                        // it is just a string
                        if (jsonToken is JSONArray) {
                            // Example: a body of ["Bad token","x"] returns Bad token; an empty
                            // array makes getString throw JSONException, which the catch below
                            // handles.
                            serverMessage = JSONArray(serverMessage).getString(0)
                        }
                        serverMessage
                    }
                } catch (e: JSONException) {
                    var message = "Error Parsing Response"
                    val code = response.code()
                    // Example: a 404 whose body is not JSON returns "Not found " followed by the
                    // full request URL; other codes return the generic text and log the exception
                    // message.
                    if (code == 404) {
                        message = "Not found " +
                                response.raw().request.url.toString()
                    } else {
                        Timber.e("Error parsing error response message: " + e.message)
                    }
                    message
                } catch (e: IOException) {
                    var message = "Error Parsing Response"
                    val code = response.code()
                    // Same outcome as the JSON branch, here for a body that fails to read.
                    if (code == 404) {
                        message = "Not found " +
                                response.raw().request.url.toString()
                    } else {
                        Timber.e("Error parsing error response message: " + e.message)
                    }
                    message
                }
            }
        }

    }
}
