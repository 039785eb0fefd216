package com.symerex.client.rest.data;

import java.util.Collections;
import java.util.List;

/**
 * One image of a content item: its image id, the formats it is available in (e.g. "PNG") and its
 * name, the kind of image (e.g. "thumbnail").
 */
public class ImageData {
    /**
     * Name of the thumbnail image.
     */
    public static final String THUMBNAIL_IMAGE = "thumbnail";

    public String id;
    public List<String> formats;
    public String name;

    public ImageData() {
    }

    public ImageData(String id, List<String> formats, String name) {
        this.id = id;
        this.formats = formats;
        this.name = name;
    }

    /**
     * An image with a single format; a null format gives no formats.
     */
    public ImageData(String id, String format, String name) {
        this(id, format != null ? Collections.singletonList(format) : Collections.<String>emptyList(), name);
    }
}
