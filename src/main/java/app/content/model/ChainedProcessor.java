/*
 * Abstract chain link that holds the next processor; subclasses transform item metadata and report
 * a content section.
 */
package app.content.model;

import d.a.a.a.b.tiles.ContentSection;

public abstract class ChainedProcessor {
    public ChainedProcessor next;

    public ChainedProcessor(ChainedProcessor next) {
        this.next = next;
    }

    public abstract ItemMetadata process(ItemMetadata itemMetadata);

    public abstract ContentSection getState();
}
