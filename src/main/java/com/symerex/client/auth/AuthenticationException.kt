/*
 * Wraps a failed HTTP response from either Retrofit or OkHttp and parses its error body with Gson
 * into an AuthErrorResponse. Each constructor stores the raw OkHttp response and runs the matching
 * parser. Both parsers fall back to an empty AuthErrorResponse when the response succeeded, has no
 * body, yields no JSON object or fails with a JSON syntax or I/O error, so authErrorResponse
 * always holds a value after construction.
 */
package com.symerex.client.auth

import com.google.gson.GsonBuilder
import app.auth.log
import com.google.gson.JsonSyntaxException
import com.symerex.client.auth.AuthController.Companion.logger
import okhttp3.Response
import java.io.IOException
import java.nio.charset.Charset

internal class AuthenticationException : Exception {

    val okHttpResponse: Response?
    var authErrorResponse: AuthErrorResponse

    /**
     * Initialize with Retrofit HTTP response
     */
    constructor(response: retrofit2.Response<*>?) {
        // A null Retrofit response leaves okHttpResponse null, which makes getLocalizedMessage
        // return an empty string.
        okHttpResponse = response?.raw()
        authErrorResponse = parseErrorResponse(response)
    }

    /**
     * Initialize with OkHttp3 HTTP response
     */
    constructor(response: Response) {
        okHttpResponse = response
        authErrorResponse = parseOkHttpResponse(response)
    }

    override fun getLocalizedMessage(): String {
        return okHttpResponse?.message() ?: ""
    }

    private fun parseOkHttpResponse(response: Response): AuthErrorResponse {
        val body = response.body()
        val errBody: String?
        try {
            if (response.isSuccessful || body == null) {
                logger.log.error(TAG, "retrofit response is null")
                return AuthErrorResponse()
            } else {
                val source = body.source()
                // The whole body is buffered and a clone of the buffer is read, so the response
                // body itself stays unconsumed for whoever receives the response afterwards.
                source.request(Long.MAX_VALUE) // Buffer the entire body.
                val buffer = source.buffer.clone()
                errBody = buffer.use { it.readString(Charset.defaultCharset()) }
                logger.log.error(TAG, "body: $errBody")
            }
            val gson = GsonBuilder().create()
            // Gson returns null for an empty body, which is caught just below.
            val responseObj = gson.fromJson(errBody, AuthErrorResponse::class.java)
            if (responseObj == null) {
                logger.log.error(TAG, "json response is empty")
                return AuthErrorResponse()
            }
            // The parsed object is passed through httpCode with the response status, and that
            // result is returned.
            return responseObj.httpCode(response.code())
        } catch (e: JsonSyntaxException) {
            logParseFailure(response, e)
        } catch (e: IOException) {
            logParseFailure(response, e)
        }
        return AuthErrorResponse()
    }

    private fun logParseFailure(response: Response, e: Exception) {
        logger.log.error(TAG, "exception while parsing response : $response body: ${response.body()?.string()} : $e")
    }

    companion object {

        private val TAG = AuthenticationException::class.java.simpleName

        fun parseErrorResponse(response: retrofit2.Response<*>?): AuthErrorResponse {
            try {
                // The error body is read into a string once here and that string is what gets
                // parsed.
                val body = response?.errorBody()?.string()
                if (response?.isSuccessful == true || body == null) {
                    logger.log.error("AuthErrorResponse", "retrofit response is null")
                    return AuthErrorResponse()
                }
                try {
                    logger.log.debug("AuthErrorResponse", "parse json response: $body")
                    val gson = GsonBuilder().create()
                    val responseObj = gson.fromJson(body, AuthErrorResponse::class.java)
                    if (responseObj == null) {
                        logger.log.error("AuthErrorResponse", "json response is empty")
                        return AuthErrorResponse()
                    }
                    // The !! cannot fail here: a null response gives a null body, which already
                    // returned above.
                    return responseObj.httpCode(response!!.code())
                } catch (e: JsonSyntaxException) {
                    logger.log.error(
                        "AuthErrorResponse",
                        "json syntax exception $e while parsing response: $response body: ${response?.errorBody()?.string()}"
                    )
                }
            } catch (e: IOException) {
                logger.log.error("AuthErrorResponse", "IOException $e while parsing response: $response body: ${response?.errorBody()?.string()}")
            }
            return AuthErrorResponse()
        }

    }

}
