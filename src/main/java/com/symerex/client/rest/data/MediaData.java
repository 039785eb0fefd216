package com.symerex.client.rest.data;

/**
 * One media entry of a channel: the stream media id, its media class and the artifact type (for
 * example "dai" for the dynamic ad insertion stream).
 */
public class MediaData {
    public String id;
    public String media_class;
    public String artifact_type;

    public MediaData() {
    }
}
