package app.overrides.v1

import app.track.model.StringUtils
import okhttp3.Interceptor
import okhttp3.Response
import java.util.HashMap

class QuerySortInterceptor : Interceptor {

    override fun intercept(chain: Interceptor.Chain): Response {
        val request = chain.request()

        val requestUrl = request.url()
        var queryNames: Set<String> = requestUrl.queryParameterNames()

        // With zero or one parameter names the order cannot change, so the request is sent
        // unchanged.
        return if (StringUtils.isEmpty(queryNames) || queryNames.size == 1) {
            //sorting will not change anything
            chain.proceed(request)

        } else {
            // Natural String order, which is case-sensitive. For example, b=1&a=2 orders as a then
            // b.
            queryNames = queryNames.toSortedSet()

            //get the value for each sorted query name
            val queryValueMap: MutableMap<String, List<String?>> = HashMap()

            val requestUrlBuilder = requestUrl.newBuilder()

            for (queryName in queryNames) {
                // All values of a repeated name are collected before the name is removed from the
                // builder.
                val values = requestUrl.queryParameterValues(queryName)
                queryValueMap[queryName] = values

                //we need to remove query names and values from the urlBuilder, so that when the set is used below to add the names
                //and value, it will be in the sorted order.
                requestUrlBuilder.removeAllQueryParameters(queryName)
            }

            if (StringUtils.isNotEmpty(queryValueMap)) {
                //set the parameters in sorted order
                queryNames.forEach {
                    requestUrlBuilder.addQueryParameter(it, StringUtils.joinValues(queryValueMap[it]))
                }
            }

            //continue with new url
            val requestBuilder = request.newBuilder()
            // Only the URL is replaced; the other parts of the request are kept.
            requestBuilder.url(requestUrlBuilder.build())
            chain.proceed(requestBuilder.build())
        }
    }
}
