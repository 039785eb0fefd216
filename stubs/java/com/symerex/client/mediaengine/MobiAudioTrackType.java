// Stand-in for the maker's proprietary media engine, which no registry serves: the audio track kinds
// (plain or described video, stereo or surround). Callers index values() by ordinal.
package com.symerex.client.mediaengine;

public enum MobiAudioTrackType {
    STEREO("stereo"),
    SURROUND("surround"),
    DES_STEREO("des_stereo"),
    DES_SURROUND("des_surround");

    /** Lower-case name; "des" marks described video, "surround"/"stereo" the channel layout. */
    public final String type;

    MobiAudioTrackType(String type) {
        this.type = type;
    }
}
