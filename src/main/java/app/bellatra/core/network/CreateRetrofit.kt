package app.bellatra.core.network

import com.google.gson.Gson
import java.io.IOException
import okhttp3.OkHttpClient
import okhttp3.Response
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

/**
 * Sends `Authorization: Bearer <token>` whenever the provider gives a token, and lets
 * [RefreshTokenAuthenticator] answer a 401 through the refresher. An error reply other than 404,
 * which callers read as "none", fails the call with the server's message when its body has one.
 */
internal fun createRetrofit(
    baseUrl: String,
    accessTokenProvider: () -> String? = { null },
    accessTokenRefresher: (() -> String?)? = null,
): Retrofit {
    val gson = Gson()
    val client = OkHttpClient.Builder()
        .addInterceptor { chain ->
            val token = accessTokenProvider()
            val request = if (token.isNullOrBlank()) {
                chain.request()
            } else {
                chain.request().newBuilder().header("Authorization", "Bearer $token").build()
            }
            val response = chain.proceed(request)
            if (response.isSuccessful || response.code == 404) return@addInterceptor response
            val message = runCatching {
                gson.fromJson(response.peekBody(MAX_ERROR_BODY_BYTES).string(), ErrorResponseDto::class.java)?.message
            }.getOrNull()
            if (message.isNullOrBlank()) return@addInterceptor response
            response.close()
            throw IOException(message)
        }
        .authenticator(RefreshTokenAuthenticator(accessTokenRefresher))
        .build()
    return Retrofit.Builder()
        .baseUrl(baseUrl)
        .client(client)
        .addConverterFactory(GsonConverterFactory.create(gson))
        .build()
}

/**
 * How many responses led to this one: 1 for a first reply, 2 after one retry.
 */
internal val Response.responseCount: Int
    get() = generateSequence(this) { it.priorResponse }.count()

private const val MAX_ERROR_BODY_BYTES = 64L * 1024
