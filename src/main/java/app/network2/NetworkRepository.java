/*
 * Serves network data by id, answering from an in-memory map when every requested id is already
 * known and otherwise calling the guide API once for the whole id set. fetchNetworks dedupes the
 * ids, checks the map through getCachedNetworks, and on a miss runs a blocking Retrofit call on
 * the io scheduler. It then stores the reply through cacheNetworks and re-reads the map, so the
 * result follows request order. Both map accessors are synchronized on the repository, so the
 * lookup and the store from the io thread do not interleave.
 */
package app.network2;

import com.symerex.client.connect.core.log.event.EventConstants;
import com.symerex.client.rest.GuideAPI;
import com.symerex.client.rest.data.NetworkData;
import com.symerex.client.rest.data.NetworkResponse;

import app.analytics.RemoteLogHub;
import app.track.model.StringUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;

import retrofit2.Call;
import rx.Single;
import rx.schedulers.Schedulers;

public class NetworkRepository {

  public GuideAPI guideApi;
  /**
   * Keyed by the lowercased network field; lookups lowercase the requested id to match.
   */
  public final Map<String, NetworkData> networkCache = new HashMap<>();

  public NetworkRepository(GuideAPI guideApi) {
    this.guideApi = guideApi;
  }

  public final synchronized List<NetworkData> getCachedNetworks(List<String> networkIds) {
    // Null, not an empty list, signals an empty map; with entries present, ids that miss are
    // skipped, so the list can be shorter than the input.
    if (networkCache.isEmpty()) {
      return null;
    }
    List<NetworkData> networks = new ArrayList<>();
    for (String networkId : networkIds) {
      NetworkData cached = networkCache.get(networkId.toLowerCase());
      if (cached != null) {
        networks.add(cached);
      }
    }
    return networks;
  }

  public final synchronized void cacheNetworks(List<NetworkData> networks) {
    for (NetworkData network : networks) {
      if (StringUtils.isNotEmpty(network.network)) {
        networkCache.put(network.network.toLowerCase(), network);
      }
    }
  }

  /**
   * Fetch a list of broadcast NetworkData given a list of unique network ids.
   *
   * @param networkIds list of unique network ids
   * @return the broadcast NetworkData for the given unique network ids
   */
  public Single<List<NetworkData>> fetchNetworks(List<String> networkIds) {
    if (StringUtils.isEmpty(networkIds)) {
      return Single.just(new ArrayList<>());
    }

    // Deferred so the cache is checked at subscription time, not when fetchNetworks is called.
    return Single.defer(() -> {
      LinkedHashSet<String> uniqueNetworkIds = new LinkedHashSet<>(networkIds);
      List<String> uniqueNetworkIdsList = new ArrayList<>(uniqueNetworkIds);

      //check if cached networks exist in memory.
      List<NetworkData> cachedNetworks = getCachedNetworks(uniqueNetworkIdsList);
      // Equal sizes mean each deduplicated id found an entry, e.g. ids [a, b] with only a cached
      // give a list of one, so the call goes to the API.
      if (cachedNetworks != null && cachedNetworks.size() == uniqueNetworkIdsList.size()) {
        //all cached networks exist! return it.
        return Single.just(cachedNetworks);
      }

      //network need to fetch the networks list. otherwise, there's some non-cached network.
      return Single.<List<NetworkData>>create(subscriber -> {
        try {
          String networkParam =
            StringUtils.join(uniqueNetworkIdsList);
          Call<NetworkResponse> networksResponseCall =
            guideApi.getNetworks(networkParam);
          // execute() blocks the current thread, which is why this Single is subscribed on the io
          // scheduler.
          NetworkResponse networksResponse = networksResponseCall.execute().body();
          if (networksResponse != null && StringUtils.isNotEmpty(networksResponse.networks)) {
            cacheNetworks(networksResponse.networks);
            // The value emitted here is replaced by the map step below, which re-reads the cache
            // so results keep request order and omit ids the reply did not cover.
            subscriber.onSuccess(networksResponse.networks);
          } else {
            subscriber.onSuccess(new ArrayList<>());
          }
        } catch (IOException e) {
          // The error is logged and then passed on, so subscribers still see the failure.
          RemoteLogHub.getInstance().log("g", EventConstants.LogLevel.ERROR, "Retrofit error thrown:{}", new Object[]{e.getMessage()});
          subscriber.onError(e);
        }
      })
        .map(ignore -> getCachedNetworks(uniqueNetworkIdsList))
        .subscribeOn(Schedulers.io());
    });
  }

  public static NetworkData getFirstNetwork(List<NetworkData> networks) {
    return (StringUtils.hasItems(networks)) ? networks.get(0) : null;
  }

}
