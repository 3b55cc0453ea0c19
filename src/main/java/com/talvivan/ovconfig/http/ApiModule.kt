/*
 * Builds the objects the app uses to call the server. A host-selection interceptor goes into an
 * OkHttpClient, that client and a Moshi instance go into a Retrofit, and the Retrofit creates the
 * three API interfaces, so calls must follow that order of inputs. The base URL is read once from
 * shared preferences and kept in baseUrl. Later Retrofit builds on the same ApiModule reuse it
 * even if the stored setting changes.
 */
package com.talvivan.ovconfig.http

import android.content.Context
import com.talvivan.ovconfig.R
import com.squareup.moshi.Moshi
import okhttp3.OkHttpClient
import okhttp3.logging.HttpLoggingInterceptor
import retrofit2.Retrofit
import retrofit2.converter.moshi.MoshiConverterFactory
import java.util.concurrent.TimeUnit

class ApiModule {
    /**
     * Cached base URL; it stays null until the first provideRetrofit call fills it.
     */
    private var baseUrl: String? = null

    fun provideAccountApi(retrofit: Retrofit): AccountAPI =
        retrofit.create(AccountAPI::class.java)

    fun provideDeviceApi(retrofit: Retrofit): DeviceAPI =
        retrofit.create(DeviceAPI::class.java)

    fun provideOneVueApi(retrofit: Retrofit): OneVueAPI =
        retrofit.create(OneVueAPI::class.java)

    fun provideOkHttpClient(
        hostSelectionInterceptor: HostSelectionInterceptor
    ): OkHttpClient {
        val interceptor = HttpLoggingInterceptor()
            .apply {
                level = HttpLoggingInterceptor.Level.BODY
            }
        return OkHttpClient.Builder()
            .apply {
                // Each of the three timeouts is 120 seconds, so a stalled connect, read or write
                // fails only after two minutes.
                connectTimeout(120, TimeUnit.SECONDS)
                readTimeout(120, TimeUnit.SECONDS)
                writeTimeout(120, TimeUnit.SECONDS)
                // Every request made through this client passes through the interceptor, which may
                // rewrite its scheme and host before it is sent.
                addInterceptor(hostSelectionInterceptor)
            }
            .build()
    }

    fun provideRetrofit(
        moshi: Moshi,
        okHttpClient: OkHttpClient,
        context: Context
    ): Retrofit {
        if (baseUrl == null) {
            // The preferences file and key names both come from string resources, so the code that
            // saves the server choice must use the same names.
            val sharedPreferences = context.getSharedPreferences(
                context.getString(R.string.prefs_name),
                Context.MODE_PRIVATE
            )
            // getString returns the built-in default when the key was never saved, so baseUrl is
            // set after this block.
            baseUrl = sharedPreferences.getString(
                context.getString(R.string.server_pref),
                "https://api.devicecloud.example"
            )
        }

        return Retrofit.Builder()
            .addConverterFactory(MoshiConverterFactory.create(moshi))
            .baseUrl(baseUrl!!)
            .client(okHttpClient)
            .build()
    }

    fun provideHostSelectionInterceptor(): HostSelectionInterceptor = HostSelectionInterceptor()
}
