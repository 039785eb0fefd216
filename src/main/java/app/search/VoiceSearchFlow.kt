/*
 * Builds a voice search results screen from the deeplink held in flowAction. getScreenName2 reads
 * the deeplink's query parameters and joins the character, genre, actor and other values into a
 * title, falling back to a dictionary string when nothing is left. createContentSource picks the
 * data source type and request object from the deeplink's last path segment and pairs them in a
 * DataSourceBinding. Any load error shows the no-results view instead of an error.
 */
package app.search

import app.animation.StringIds
import app.base.AppStrings
import app.browse.all.BrowseBaseFragment
import app.content.QueryParams
import app.content.RecommendationParamsMapper
import app.content.StringListHelper
import app.content.UrlTemplateResolver
import app.content.dictionary.Dictionary as ClientDictionary
import app.content.model.DataSourceBinding
import app.datasource.FallbackCompositeRequest
import app.datasource.RecommendationRequest
import com.symerex.client.connect.core.datasources.ContentDataSource
import com.symerex.client.connect.core.flow.FlowAction
import com.symerex.client.connect.core.log.event.payload.ContentInfo
import com.symerex.client.connect.core.ondemand.SearchRequest

class VoiceSearchFlow : BrowseBaseFragment() {
  override fun getScreenName2(): String {
      val helper = StringListHelper()
      var prefix = ""

      // The title comes from the raw deeplink query, and flowAction!! throws if no deeplink was
      // set.
      val params = QueryParams()
      params.parseUri(flowAction!!.uri)
      val recommendationType = params.get("recommendation_type")
      if (params.contains("sport")) {
        prefix = ""
      } else if (params.contains("organization") || params.contains("teams_list")) {
        prefix = ""
      } else if (
          SearchRequest.RecommendationType.MOVIE.value.equals(
              recommendationType,
              ignoreCase = false,
          ) || "movies".equals(params.get("category"), ignoreCase = false)
      ) {
        prefix = ""
      } else if (
          SearchRequest.RecommendationType.SERIES.value.equals(
              recommendationType,
              ignoreCase = false,
          ) || "series".equals(params.get("ref_types"), ignoreCase = false)
      ) {
        prefix = ""
      }

      // The title branch is picked by prefix; any prefix other than the three listed falls to the
      // generic else branch.
      var title =
          when (prefix) {
            "Movie",
            "Show" -> {
              val genre = params.get("genre") ?: params.get("genre_list") ?: ""
              val talent = params.get("") ?: ""
              val character = params.get("characters_list") ?: ""
              val actor = params.get("actors_list") ?: ""

              var middle: String = prefix
              if (talent.isEmpty()) {
                if (genre.isNotEmpty() || actor.isNotEmpty() || character.isNotEmpty()) {
                  middle = prefix + ""
                }
              } else if (genre.isEmpty() && character.isEmpty()) {
                middle = ""
              }

              // Empty parts leave runs of spaces, so the joined string is normalized and trimmed;
              // the actor list, if any, is then appended after "with".
              var suffix = helper.normalizeWhitespace("$character $genre $middle $talent").trim()
              if (actor.isNotEmpty()) {
                suffix = "$suffix with ${helper.normalizeWhitespace(actor)}"
              }
              suffix
            }
            "Sport" -> {
              // Each of these parameters is reduced to its first comma-separated item, and a
              // missing parameter stays null.
              val sport = params.get("sport")?.let { helper.firstCsvItem(it) }
              val teams = params.get("teams_list")?.let { helper.firstCsvItem(it) }
              val organization = params.get("organization")?.let { helper.firstCsvItem(it) }
              // The organization wins over the teams and sport description
              organization?.let { helper.normalizeWhitespace(it) }
                  ?: helper.normalizeWhitespace("${teams ?: ""} ${sport ?: ""}".trim())
            }
            else -> {
              val genre = params.get("genre") ?: params.get("genre_list") ?: ""
              val talent = params.get("") ?: ""
              val character = params.get("characters_list") ?: ""
              val actor = params.get("actors_list") ?: ""

              // With no character, genre and the other value form the title. If both are empty,
              // the actor list alone is used, e.g. actors_list "A B" gives just the normalized
              // actor text with no leading "with".
              if (character.isEmpty()) {
                var result = helper.normalizeWhitespace("$genre $talent").trim()
                if (actor.isNotEmpty()) {
                  result =
                      if (result.isNotEmpty()) {
                        "$result with ${helper.normalizeWhitespace(actor)}".trim()
                      } else {
                        helper.normalizeWhitespace(actor)
                      }
                }
                result
              } else if (genre.isNotEmpty()) {
                var result = helper.normalizeWhitespace("$character $genre $talent").trim()
                if (actor.isNotEmpty()) {
                  result = "$result with ${helper.normalizeWhitespace(actor)}".trim()
                }
                result
              } else {
                ""
              }
            }
          }

      // Every branch can produce an empty string, so this is the single point that substitutes the
      // localized default title.
      if (title.isEmpty()) {
        title = ClientDictionary.getInstance().getString(AppStrings.voice_search_default_title)
      }
      return title
    }

  override fun getReferrerCategory(): ContentInfo.ReferrerCategoryType?
    = ContentInfo.ReferrerCategoryType.SEARCH

  /** Display no results view if there is any error */
  override fun showLoadError(t: Throwable) {
    // The error itself is dropped, so network and parse failures look the same to the user as an
    // empty result.
    showNoResults()
  }

  override fun getEmptyStateText(): String
    = ClientDictionary.getInstance().getString(StringIds.voice_search_empty_state_message)

  public override val screenName: String
    get() = "TODO"

  /**
   * Creates content binding to be used as a source of the content
   *
   * @return Content binding
   */
  override fun createContentSource(): DataSourceBinding {
    // Unlike getScreenName2, a missing deeplink here raises an IllegalStateException with a
    // message.
    val flowAction: FlowAction =
        this.flowAction ?: throw IllegalStateException("No Deeplink provided.")

    // Using data source template, resolve query parameters that were in the deeplink
    val resolver = UrlTemplateResolver()
    // Query values from the deeplink are resolved against the data source template, and the result
    // feeds every branch below.
    val params = resolver.resolveTemplate(flowAction.uri)
    var dataSource: ContentDataSource<*>? = null
    var binding: Any? = null

    // The popular and profile_recommendations branches build the same pair of requests and differ
    // only in the data source type.
    if (flowAction.lastSegment.equals("popular", ignoreCase = true)) { // Popular
      // Composite request: recommendation request with a fallback request.
      dataSource =
          app.content.util.ContentUtils.createDataSource(ContentDataSource.Type.POPULARITY_RECOMMENDATION_WITH_FALLBACK)

      // The fallback request gets a copy of every resolved parameter, with includeAll turned off.
      val fallbackRequest =
          RecommendationRequest().apply {
            this.params.putAll(params.params)
            this.includeAll = false
          }

      // The recommendation request uses parameters remapped from the resolved set, not the raw
      // ones, and hasMore lets the list fetch further pages.
      val recommendationParams = RecommendationParamsMapper().buildRecParams(params)
      val recommendationRequest = SearchRequest(recommendationParams)
      recommendationRequest.hasMore = true

      // The fallback request is passed first and the recommendation request second.
      binding = FallbackCompositeRequest(fallbackRequest, recommendationRequest)
    } else if (flowAction.lastSegment.equals("profile_recommendations", ignoreCase = true)) {
      dataSource =
          app.content.util.ContentUtils.createDataSource(ContentDataSource.Type.PROFILE_RECOMMENDATION_WITH_FALLBACK)

      val fallbackRequest =
          RecommendationRequest().apply {
            this.params.putAll(params.params)
            this.includeAll = false
          }

      val recommendationParams = RecommendationParamsMapper().buildRecParams(params)
      val recommendationRequest = SearchRequest(recommendationParams)
      recommendationRequest.hasMore = true

      binding = FallbackCompositeRequest(fallbackRequest, recommendationRequest)
    } else if (flowAction.lastSegment.equals("search", ignoreCase = true)) { // Search results
      // Just search request
      dataSource = app.content.util.ContentUtils.createDataSource(ContentDataSource.Type.SEARCH_RESULT)

      // Plain search passes the resolved parameters straight into one SearchRequest with paging
      // enabled.
      val req = SearchRequest(params)
      req.hasMore = true // Enable fetch more
      binding = req
    }

    // A last segment matching none of the three names leaves dataSource null, so such deeplinks
    // fail here.
    if (dataSource == null) {
      throw IllegalArgumentException("Unsupported Deeplink.")
    }
    return DataSourceBinding(dataSource, binding)
  }

  override fun onDestroyView() {
    super.onDestroyView()
  }
}
