/*
 * Mutable holder for an item's description, label, rank, position index and image URL.
 */
package app.content.model;

public class ItemMetadata {
    public String description;
    public String label;
    public int rank;
    public int index;

    public String imageUrl;
}
