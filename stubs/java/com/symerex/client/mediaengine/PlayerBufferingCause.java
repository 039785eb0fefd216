// Stand-in for the maker's proprietary media engine, which no registry serves: why a player buffers, as
// reported to its listeners.
package com.symerex.client.mediaengine;

public enum PlayerBufferingCause {
    NEW_SESSION,
    NETWORK,
    SEEK
}
