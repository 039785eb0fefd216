package app.aggregator.tiles;

import rx.Observable;
import rx.Single;

import app.analytics.RemoteLogHub;
import d.a.a.a.b.tiles.TileSection;

import com.symerex.client.connect.core.log.event.EventConstants;

import java.util.ArrayList;
import java.util.List;

import rx.schedulers.Schedulers;

/**
 * Reactive class to load tile data as a stream of {@link TileSection} modules.
 */
public abstract class AbstractModuleLoader implements ModuleLoader, Loadable<List<TileSection>> {

    public static final String logTag = AggregatorTileLoader.class.getName();
    public final RemoteLogHub logger  = RemoteLogHub.getInstance();

    private final List<TileSection> tileSections = new ArrayList<>();

    @Override
    public Observable<TileSection> loadModules(String... layoutNames) {
        logger.logDebug(logTag, "Loading Modules...");

        return fetchModules(layoutNames)
                .subscribeOn(Schedulers.io())
            .filter(tile -> {                // guard check to remove empty tiles
                // A null tile is dropped here and never logged or emitted, so downstream consumers
                // only receive non-null sections.
                if (tile == null) {
                    return false;
                }

                logger.log(logTag, EventConstants.LogLevel.DEBUG, " >>> EMIT: " + tile, new Object[0]);
                return true;
            });
    }

    /**
     * Creates the {@link TileSection} stream for the given layout names.
     */
    public abstract Observable<TileSection> fetchModules(String... layoutNames);

    @Override
    public Single<List<TileSection>> load() {
        // Called with no layout names, so fetchModules receives an empty array; subclasses must
        // handle that case.
        return loadModules()
                .toList()
                .toSingle();
    }
}
