// Stand-in for the maker's proprietary media engine, which no registry serves: the kinds of ExoPlayer
// session the app builds (DASH or HLS).
package com.symerex.client.mediaengine;

public enum PlayerType {
    DASH_EXO,
    HLS_EXO
}
