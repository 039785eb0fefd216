/*
 * Checks the tile validator of AggregatorTileRepository with no network: it renames tiles through
 * the dictionary and emits each tile in order, and it emits nothing for an empty list.
 */
package app.aggregator.tiles2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.symerex.client.connect.core.aggregator.rest.AggregatorAPI;
import com.symerex.client.connect.core.aggregator.rest.AggregatorTileListResponse;

import app.content.dictionary.Dictionary;

import org.junit.After;
import org.junit.Test;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

public class AggregatorTileRepositoryTest {

    @After
    public void tearDown() {
        // The static Dictionary.instance is reset after each test, so no dictionary outlives the
        // test that made it.
        Dictionary.instance = null;
    }

    private static AggregatorTileListResponse.Tiles tile(String name) {
        AggregatorTileListResponse.Tiles tile = new AggregatorTileListResponse.Tiles();
        tile.tile_name = name;
        return tile;
    }

    @Test
    public void tileNamesAreTranslatedByNormalisedKeyAndEmptyListsEmitNothing() {
        Dictionary dictionary = new Dictionary(null, new HashMap<>());
        // The translation is stored under the key expected for "Top Picks!" in this case: a
        // prefix, the name in lower case, and the space and the "!" each as an underscore.
        dictionary.strings.put("aggregator_top_picks_", "Meilleurs choix");
        // The proxy fails on any API call, which proves the validator works on the given response
        // without making a request.
        AggregatorAPI api = (AggregatorAPI) Proxy.newProxyInstance(AggregatorAPI.class.getClassLoader(),
                new Class<?>[]{AggregatorAPI.class}, (proxy, method, args) -> {
                    throw new AssertionError("no request expected");
                });
        AggregatorTileRepository repository = new AggregatorTileRepository(api);

        AggregatorTileListResponse response = new AggregatorTileListResponse();
        response.tiles = new ArrayList<>(Arrays.asList(tile("Top Picks!"), tile("Kids")));
        List<AggregatorTileListResponse.Tiles> out = repository.getTileValidator().call(response)
                .toList().toBlocking().single();
        assertEquals(2, out.size());
        assertEquals("Meilleurs choix", out.get(0).tile_name);
        // Kids has no entry, so its name passes through unchanged, and the order of the two tiles
        // is kept.
        assertEquals("Kids", out.get(1).tile_name);

        response.tiles = new ArrayList<>();
        // An empty tile list completes with no items.
        assertTrue(repository.getTileValidator().call(response).toList().toBlocking().single().isEmpty());
    }
}
