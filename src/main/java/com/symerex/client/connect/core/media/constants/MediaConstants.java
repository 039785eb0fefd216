package com.symerex.client.connect.core.media.constants;

/**
 * Constants for media playback and its reporting.
 */
public final class MediaConstants {

    private MediaConstants() {
    }

    /**
     * Enum for the types of media playback.
     */
    public enum MEDIA_TYPE {
        /**
         * Kinds of playback that a PlayableParams reports through getMediaType.
         */
        LIVE,
        VOD,
        RECORDING,
        EXTERNAL_URL,
        /**
         * Playback whose kind could not be determined.
         */
        UNKNOWN;
    }

    /*
         * Enum for the Media Class reporting
         */
    public enum MEDIA_CLASS {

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
        private MEDIA_CLASS(final String text) {this.text = text;}

        /**
         * Returns the type's String value.
         * @return (String)
         */
        @Override
        public String toString() {return text;}
    }

    /*
         * Enum for the Media Event reporting
         */
    public enum MEDIA_EVENT {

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
        private MEDIA_EVENT(final String text) {this.text = text;}

        /**
         * Returns the type's String value.
         * @return (String)
         */
        @Override
        public String toString() {return text;}
    }

    /**
     * Streaming formats a source can be delivered in.
     */
    public enum MEDIA_TRANSPORT {
        HLS5,
        DASH
    }

    /**
     * Decoders that media statistics can report.
     */
    public enum MEDIA_DECODER {
        NATIVE
    }

    /**
     * Players that media statistics can report.
     */
    public enum MEDIA_PLAYER {
        NATIVE
    }
}
