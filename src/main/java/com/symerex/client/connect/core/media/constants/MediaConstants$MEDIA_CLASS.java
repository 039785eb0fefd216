package com.symerex.client.connect.core.media.constants;

/*
     * Enum for the Media Class reporting
     */
public enum MediaConstants$MEDIA_CLASS {

    /**
     * toString returns this lowercase text, not the constant name, so TV is reported as "tv".
     */
    TV("tv"),
    VOD("vod"),
    VEVO("vevo");

    public final String text;

    /**
     * Constructor.
     * @param text (String) - text to associate with the type
     */
    private MediaConstants$MEDIA_CLASS(final String text) {this.text = text;}

    /**
     * Returns the type's String value.
     * @return (String)
     */
    @Override
    public String toString() {return text;}
}
