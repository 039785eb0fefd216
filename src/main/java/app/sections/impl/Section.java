package app.sections.impl;

import rx.Completable;

/**
 * A {@link Section} is a unit of content whose items are loaded through the {@link #load()}
 * method.
 **/
public interface Section
{
    /**
     * Completes once the section's items are loaded, or errors.
     */
    Completable load();
}
