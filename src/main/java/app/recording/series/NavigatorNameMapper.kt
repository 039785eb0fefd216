package app.recording.series

import com.symerex.client.rest.data.SearchDetailsResponse

import rx.functions.Func1

class NavigatorNameMapper: Func1<SearchDetailsResponse, List<String>> {
    override fun call(response: SearchDetailsResponse): List<String> {
        return response.navigators[0].entries.map { it.name }
    }

    companion object {
        val instance = NavigatorNameMapper()
    }
}
