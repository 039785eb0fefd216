/*
 * Handles the navigators from the first network search. It appends every entry name of the
 * provider-networks navigator to the networkNames list of its NetworkDataSource. It then loads the
 * first page of up to pageSize2 names through that source. An empty navigator list gives an empty
 * stream.
 */
package app.datasource;

import rx.functions.Func1;
import rx.Observable;

import com.symerex.client.connect.core.datasources.ContentData;
import com.symerex.client.connect.core.ondemand.SearchRequest;
import com.symerex.client.rest.data.Navigator;
import com.symerex.client.rest.data.NavigatorEntry;

import app.track.model.StringUtils;

import java.util.Collection;
import java.util.List;

import rx.internal.operators.EmptyObservableHolder;

public class NetworkNavigatorFunc implements Func1<List<Navigator>, Observable<ContentData>> {

    public final NetworkDataSource source;

    public NetworkNavigatorFunc(NetworkDataSource source) {
        this.source = source;
    }

    @Override
    public Observable<ContentData> call(final List<Navigator> navigatorList) {
        if (StringUtils.isEmpty((Collection) navigatorList)) {
            return Observable.empty();
        } else {
            for (Navigator navigator : navigatorList) {
                // Facet.valueOf throws IllegalArgumentException when an upper-cased navigator name
                // matches no Facet constant, and that error ends the stream.
                SearchRequest.Facet facet = SearchRequest.Facet.valueOf(navigator.name.toUpperCase());
                if (SearchRequest.Facet.PROVIDER_NETWORKS == facet) {
                    for (NavigatorEntry entry : navigator.entries) {
                        source.networkNames.add(entry.name);
                    }
                }
            }
            return source.loadNetworks(source.networkNames.subList(0, Math.min(source.pageSize2, source.networkNames.size())));
        }
    }
}
