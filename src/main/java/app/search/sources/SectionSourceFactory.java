/*
 * Turns a tile's source string into a DataSourceBinding, which pairs a content data source with
 * the request argument to send it. createUrlSource sorts the string into one of four forms. An
 * app: URI is passed to createSectionSource, which maps a section name to a source type and a
 * request object. The popular, search and shared URL forms are built directly. Both methods return
 * null when nothing matches, and when no argument was built they fall back to the data source's
 * own request data.
 */
package app.search.sources;

import android.net.Uri;

import com.symerex.client.connect.core.Constants;
import com.symerex.client.connect.core.datasources.ContentDataSource;
import com.symerex.client.connect.core.datasources.RecordingRequestType;
import com.symerex.client.connect.core.ondemand.SearchRequest;
import com.symerex.client.vending.constants.VendingConstants;

import app.captions.ReceiverOwner;
import app.content.AppUtils;
import app.content.model.DataSourceBinding;
import app.content.util.ContentUtils;
import app.datasource.IdNamePair;
import app.datasource.OfferRequest;
import app.datasource.RecommendationRequest;
import app.datasource.SearchQuery;
import d.a.a.recents.RecentsQuery;
import app.track.model.StringUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Parses tile source specifications and generates data source request bindings.
 */
public class SectionSourceFactory
{
    /**
     * Group 1 is the run of word characters after app:, taken possessively. Any question marks are
     * then skipped, and group 2 is the rest. For app:recommendations?limit=5, group 1 is
     * recommendations and group 2 is limit=5.
     */
    public static final Pattern APP_URI_PATTERN = Pattern.compile("app:(\\w*+)\\?*(.+)?");

    public DataSourceBinding createUrlSource(String layout, String sourceUrl) {
        if (StringUtils.isBlank(sourceUrl)) { return null; }

        String paramString = null;
        ContentDataSource<?> datasource = null;
        Object argument = null;
        String section = "";

        // The branches are checked in order, so a URL that contains both popular.json? and
        // search.json? takes the popular branch.
        if (StringUtils.isNotBlank(sourceUrl) && sourceUrl.startsWith("app:")) {
            // case 1 - tile 'app:' (layout-driven sections)
            Matcher matcher = APP_URI_PATTERN.matcher(sourceUrl);

            if (matcher.find()) {
                // groupCount reports the pattern's two groups whether or not they took part in the
                // match. When nothing follows the section name, group 2 is null, so paramString
                // becomes null rather than the empty string.
                if (matcher.groupCount() >= 1) {
                    section = matcher.group(1);
                }

                paramString = matcher.groupCount() >= 2
                        ? matcher.group(2)
                        : "";

                // the layout name is tried first
                DataSourceBinding info = createSectionSource(layout, paramString);

                if (info == null) {
                    // take it as a last resort section ID
                    info = createSectionSource(section, paramString);
                }

                return info;
            }

        } else if (sourceUrl.contains("popular.json?")) {
            // case 2 - tile 'popular'
            RecommendationRequest parameter = new RecommendationRequest();
            argument = parameter;

            // The popularity request is filled from the URI's encoded query, the text after the
            // question mark without decoding.
            parameter.parseQuery(Uri.parse(sourceUrl).getEncodedQuery());
            datasource = ContentUtils.createDataSource(ContentDataSource.Type.POPULARITY_RECOMMENDATION);
        } else if (sourceUrl.contains("search.json?")) {
            // case 3 - tile 'search'
            datasource = ContentUtils.createDataSource(ContentDataSource.Type.FULL_SEARCH_QUERY);

            SearchQuery query = new SearchQuery();
            query.sharedGrouping = false;
            // The stored query keeps the leading question mark: for a source ending in
            // search.json?q=news, it is ?q=news. The shared branch below differs only in setting
            // sharedGrouping to true.
            query.query = sourceUrl.substring(sourceUrl.indexOf((int) '?'));
            argument = query;
        } else if (sourceUrl.contains("shared.json?")) {
            // case 4 - tile 'shared'
            datasource = ContentUtils.createDataSource(ContentDataSource.Type.FULL_SEARCH_QUERY);

            SearchQuery query = new SearchQuery();
            query.sharedGrouping = true;
            query.query = sourceUrl.substring(sourceUrl.indexOf((int) '?'));
            argument = query;
        }

        // Also reached by a source that matches none of the four forms.
        if (datasource == null) {
            return null;
        }

        if (argument == null) {
            argument = datasource.getRequestData();
        }

        return new DataSourceBinding(datasource, argument);
    }

    /**
     * Creates the binding for a named app section, or null if the section is not supported.
     */
    public final DataSourceBinding createSectionSource(String section, String paramString) {
        ContentDataSource<?> datasource = null;
        Object argument = null;

        // An unknown section leaves datasource null, so the method returns null. createUrlSource
        // relies on this to try its fallback name.
        switch (section) {
            case "networks": {
                datasource = ContentUtils.createDataSource(ContentDataSource.Type.NETWORK);
                // Uses the data source's own request object, modified in place, rather than a new
                // one. The same object becomes the binding's argument.
                SearchRequest parameter = (SearchRequest) datasource.getRequestData();
                argument = parameter;
                parameter.setRefType(SearchRequest.RefType.PROGRAM);
                parameter.setRefType(SearchRequest.RefType.VOD);
            }
            break;

            case "recommendations": {
                datasource = ContentUtils.createDataSource(ContentDataSource.Type.PROFILE_RECOMMENDATION);
                RecommendationRequest parameter = new RecommendationRequest();
                argument = parameter;

                // Query parameters are applied only when enhanced recommendations are supported;
                // otherwise a plain request is sent.
                if (StringUtils.isNotBlank(paramString) && AppUtils.supportsEnhancedRecommendations()) {
                    parameter.parseQuery(paramString);
                }
            }
            break;

            case "recommended_series": {
                datasource = ContentUtils.createDataSource(ContentDataSource.Type.PROFILE_RECOMMENDATION);
                RecommendationRequest parameter = new RecommendationRequest();
                argument = parameter;
                // The series and movie cases differ only in the recommendation_type value set on a
                // fresh request.
                parameter.setParam("recommendation_type", SearchRequest.RecommendationType.SERIES.value);
            }
            break;

            case "recommended_movies": {
                datasource = ContentUtils.createDataSource(ContentDataSource.Type.PROFILE_RECOMMENDATION);
                RecommendationRequest parameter = new RecommendationRequest();
                argument = parameter;
                parameter.setParam("recommendation_type", SearchRequest.RecommendationType.MOVIE.value);
            }
            break;

            case "related_to_series": {
                datasource = ContentUtils.createDataSource(ContentDataSource.Type.RELATED_TO_RECENTS);
                // The two related_to cases set a page size of 16 and pass paramString as the name
                // in the IdNamePair. related_titles keeps the source's default page size.
                datasource.setPageSize(16);
                argument = new IdNamePair(2, paramString);
            }
            break;

            case "related_to_movies": {
                datasource = ContentUtils.createDataSource(ContentDataSource.Type.RELATED_TO_RECENTS);
                datasource.setPageSize(16);
                argument = new IdNamePair(1, paramString);
            }
            break;

            case "related_titles": {
                datasource = ContentUtils.createDataSource(ContentDataSource.Type.RELATED_TO_RECENTS);
                IdNamePair parameter = new IdNamePair(3, paramString);
                argument = parameter;
            }
            break;

            // Both spellings lead to the same recently recorded request for all individual
            // recordings.
            case "recently_recorded":
            case "recently-recorded":
                datasource = ContentUtils.createDataSource(ContentDataSource.Type.RECENTLY_RECORDED);
                argument = RecordingRequestType.INDIVIDUAL_ALL;
                break;

            case "recently_recorded_movies":
                datasource = ContentUtils.createDataSource(ContentDataSource.Type.RECENTLY_RECORDED);
                argument = RecordingRequestType.INDIVIDUAL_MOVIES;
                break;

            case "recently_recorded_series":
                datasource = ContentUtils.createDataSource(ContentDataSource.Type.RECENTLY_RECORDED);
                argument = RecordingRequestType.SERIES;
                break;

            // This case and the three below set no argument, so the source's own request data is
            // used at the end.
            case "sports_on_now":
                datasource = ContentUtils.createDataSource(ContentDataSource.Type.SPORTS_ON_NOW);
                break;

            case "movies_on_now":
                datasource = ContentUtils.createDataSource(ContentDataSource.Type.MOVIES_ON_NOW);
                break;

            case "news_on_now":
                datasource = ContentUtils.createDataSource(ContentDataSource.Type.NEWS_ON_NOW);
                break;

            case "live_programs":
                datasource = ContentUtils.createDataSource(ContentDataSource.Type.LIVE);
                break;

            case "resume_watching": {
                // The vod type is dropped only when the user is out of home and out-of-home VOD is
                // disabled.
                List<String> refTypes = AppUtils.isUserOutOfHome()
                        && !ReceiverOwner.isVodOohEnabled()
                        ? Arrays.asList("recording",
                        "program")
                        : Arrays.asList("vod",
                        "recording",
                        "program");

                Set<String> typeSet = new HashSet<>();
                RecentsQuery query = new RecentsQuery();
                argument = query;

                query.refType = Constants.ALL_TYPES;
                // The types go through a HashSet before being joined with commas, so the order of
                // refIds is not fixed.
                typeSet.addAll(refTypes);
                query.completed = Boolean.FALSE.toString();
                // Asks for at most 25 items that are not completed, across all ref types.
                query.limit = 25;

                if (!typeSet.isEmpty())
                    query.refIds = StringUtils.join(typeSet, ",");

                datasource = ContentUtils.createDataSource(ContentDataSource.Type.RECENTLY_WATCHED);
            }
            break;

            case "my_packages": {
                // Six purchase states are sent as provider names, covering free, monthly, trial
                // and prepaid packages.
                List<String> providerNames = new ArrayList<>();
                providerNames.add(VendingConstants.PURCHASE_STATE.FREE.name());
                providerNames.add(VendingConstants.PURCHASE_STATE.MRC_ACTIVE.name());
                providerNames.add(VendingConstants.PURCHASE_STATE.MRC_CANCELED.name());
                providerNames.add(VendingConstants.PURCHASE_STATE.TRIAL_ACTIVE.name());
                providerNames.add(VendingConstants.PURCHASE_STATE.TRIAL_CANCELED.name());
                providerNames.add(VendingConstants.PURCHASE_STATE.PREPAID.name());

                datasource = ContentUtils.createDataSource(ContentDataSource.Type.OFFER);

                OfferRequest requestData = new OfferRequest();
                argument = requestData;
                requestData.providerNames.addAll(providerNames);
            }
            break;

            case "available_packages": {
                List<String> providerNames = new ArrayList<>();
                // Available offers are limited to monthly and trial states with purchase type
                // content.
                providerNames.add(VendingConstants.PURCHASE_STATE.MRC_AVAILABLE.name());
                providerNames.add(VendingConstants.PURCHASE_STATE.TRIAL_AVAILABLE.name());

                datasource = ContentUtils.createDataSource(ContentDataSource.Type.OFFER);
                OfferRequest requestData = new OfferRequest();
                argument = requestData;

                requestData.providerNames.addAll(providerNames);
                List<String> purchaseTypes = Collections.singletonList("content");
                requestData.purchaseTypes.addAll(purchaseTypes);
            }
            break;

            case "offers": {
                datasource = ContentUtils.createDataSource(ContentDataSource.Type.OFFER);
                OfferRequest requestData = new OfferRequest();
                argument = requestData;

                if (!StringUtils.isBlank(paramString)) {
                    // get the request parameters from param string
                    Map<String, List<String>> paramMap = new HashMap<>();
                    // Parses pairs joined by &. A key with no value maps to null and adds nothing,
                    // and a later duplicate key overwrites an earlier one. Only the text between
                    // the first and second equals sign is kept: a=b=c gives a the value b. A lone
                    // = splits into no tokens and is skipped.
                    String[] paramPairs = paramString.split("&");

                    for (String pair : paramPairs) {
                        String[] tokens = pair.split("=");
                        if (tokens.length > 0) {
                            if (!paramMap.containsKey(tokens[0])) {
                                paramMap.put(tokens[0], null);
                            }
                            if (tokens.length > 1) {
                                paramMap.put(tokens[0], StringUtils.split(tokens[1]));
                            }
                        }
                    }

                    // Only status and purchase_type are read; other keys are parsed and then
                    // ignored.
                    if (paramMap.containsKey("status")) {
                        List<String> providerNames = paramMap.get("status");
                        if (providerNames != null) {
                            requestData.providerNames.addAll(providerNames);
                        }
                    }
                    if (paramMap.containsKey("purchase_type")) {
                        List<String> purchaseTypes = paramMap.get("purchase_type");
                        if (purchaseTypes != null) {
                            requestData.purchaseTypes.addAll(purchaseTypes);
                        }
                    }
                }
            }
            break;
        }

        if (datasource == null) {
            return null;
        }

        if (argument == null) {
            argument = datasource.getRequestData();
        }

        return new DataSourceBinding(datasource, argument);
    }
}
