/*
 * Turns a login JSON object into LoginResponse and back, mapping "token_id" to token and "user" to
 * user. Reading walks the object key by key and keeps the last value seen for each key. Writing
 * always emits both keys in a fixed order.
 */
package com.talvivan.ovconfig.model

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi

class LoginResponseJsonAdapter(moshi: Moshi) : JsonAdapter<LoginResponse>() {
    private val options: JsonReader.Options = JsonReader.Options.of("token_id", "user")
    private val nullableStringAdapter: JsonAdapter<String?> =
        moshi.adapter(String::class.java, emptySet(), "token")
    private val nullableUserAdapter: JsonAdapter<User?> =
        moshi.adapter(User::class.java, emptySet(), "user")
    /**
     * The capacity of 35 is the exact length of "GeneratedJsonAdapter(" (21) plus "LoginResponse"
     * (13) plus ')' (1).
     */
    override fun toString() = buildString(35) {
        append("GeneratedJsonAdapter(").append("LoginResponse").append(')')
    }

    override fun fromJson(reader: JsonReader): LoginResponse {
        var token: String? = null
        var user: User? = null
        reader.beginObject()
        while (reader.hasNext()) {
            // selectName gives the key's position in options, so 0 and 1 must stay in the same
            // order as "token_id" and "user".
            when (reader.selectName(options)) {
                0 -> token = nullableStringAdapter.fromJson(reader)
                1 -> user = nullableUserAdapter.fromJson(reader)
                -1 -> {
                    // Any key not in options is skipped together with its value, so extra fields
                    // from the server never cause an error.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        return LoginResponse(
            token = token,
            user = user
        )
    }

    override fun toJson(writer: JsonWriter, value: LoginResponse?) {
        // A null LoginResponse can't be written directly; the caller must wrap the adapter with
        // nullSafe().
        if (value == null) {
            throw NullPointerException("value was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("token_id")
        nullableStringAdapter.toJson(writer, value.token)
        writer.name("user")
        nullableUserAdapter.toJson(writer, value.user)
        writer.endObject()
    }
}
