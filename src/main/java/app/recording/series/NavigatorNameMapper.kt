/*
 * Extracts the names of the first navigator's entries from a search response; the series channel
 * search treats these names as channel ids.
 */
package app.recording.series

import com.symerex.client.rest.data.SearchResponse

import rx.functions.Func1

class NavigatorNameMapper: Func1<SearchResponse, List<String>> {
    override fun call(response: SearchResponse): List<String> {
        // Throws when the response has no navigators, and the exception becomes the stream's
        // error.
        return response.navigators[0].entries.map { it.name }
    }

    companion object {
        val instance = NavigatorNameMapper()
    }
}
