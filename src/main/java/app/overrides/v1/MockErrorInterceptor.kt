/*
 * Replaces real responses with mocked errors for URLs that contain a configured substring. The
 * HTTP code and an optional body error code come from config overrides, read once per instance.
 * The real request is always sent first, and only its response is swapped.
 */
package app.overrides.v1

import app.base.AppStrings
import app.settings.AppConfigOverrides
import app.track.model.StringUtils
import com.google.gson.Gson
import com.symerex.platform.core.dto.ErrorWrapper
import okhttp3.Interceptor
import okhttp3.MediaType
import okhttp3.Response
import okhttp3.ResponseBody

class MockErrorInterceptor : Interceptor {

    private val errorUrl = AppConfigOverrides.getStringOverride(AppStrings.pref_config_mock_error_url)
    private val errorCode = AppConfigOverrides.getIntOverride(AppStrings.pref_config_mock_error_code)
    private val responseErrorCode = AppConfigOverrides.getStringOverride(AppStrings.pref_config_mock_response_error_code)

    override fun intercept(chain: Interceptor.Chain): Response {

        val request = chain.request()

        val actualResponse = chain.proceed(request)

        // Without both a URL substring and an HTTP code override, the response passes through
        // unchanged. For example, errorUrl "config" matches any URL containing that text.
        if (errorUrl == null || !request.url().toString().contains(errorUrl) || errorCode == null) {
            return actualResponse
        }

        return when {
            // When StringUtils.hasText accepts responseErrorCode, the body becomes a JSON
            // ErrorWrapper. Otherwise the real body and headers are kept, and only the code and
            // message change.
            StringUtils.hasText(responseErrorCode) -> {
                val errorWrapper = ErrorWrapper().apply {
                    // Inside apply, this assigns the ErrorWrapper's errorCode, not the
                    // interceptor's Int field of the same name.
                    errorCode = responseErrorCode
                }

                val errorResponseBody = ResponseBody.create(MediaType.parse("application/json"), Gson().toJson(errorWrapper))

                // The new response copies only the request and protocol from the real one, and
                // none of its headers.
                Response.Builder().apply {
                    request(request)
                    protocol(actualResponse.protocol())
                    code(errorCode)
                    message("Mocked Error from Overrides")
                    body(errorResponseBody)
                }
            }

            else -> {
                actualResponse.newBuilder().apply {
                    code(errorCode)
                    message("Mocked Error from Overrides")
                }
            }
        }.build()
    }
}
