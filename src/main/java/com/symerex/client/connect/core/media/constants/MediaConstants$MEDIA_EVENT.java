package com.symerex.client.connect.core.media.constants;

/*
     * Enum for the Media Event reporting
     */
public enum MediaConstants$MEDIA_EVENT {

    /**
     * toString returns this text, so ERROR is reported as "media_error" whatever the constant is
     * called.
     */
    ACCESS("media_access"),
    ERROR("media_error");

    public final String text;

    /**
     * Constructor.
     * @param text (String) - text to associate with the type
     */
    private MediaConstants$MEDIA_EVENT(final String text) {this.text = text;}

    /**
     * Returns the type's String value.
     * @return (String)
     */
    @Override
    public String toString() {return text;}
}
