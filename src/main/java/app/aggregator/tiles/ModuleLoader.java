package app.aggregator.tiles;

import rx.Observable;

import d.a.a.a.b.tiles.TileSection;

/**
 * Interface to define modules. Implemented by {@link AbstractModuleLoader} and its subclasses.
 *
 */
public interface ModuleLoader {
    /**
     * Loads up modules as specified by layout names.
     *
     * @param layoutNames strings to identify modules' layout names
     * @return a stream of {@link TileSection}
     */
   Observable<TileSection> loadModules(String... layoutNames);
}
