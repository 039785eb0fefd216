// Stand-in for the maker's proprietary media engine, which no registry serves: how a video view scales its
// picture. VideoView keeps the mode; it renders nothing itself.
package com.symerex.client.mediaengine;

public enum ViewMode {
    FIT,
    FILL
}
