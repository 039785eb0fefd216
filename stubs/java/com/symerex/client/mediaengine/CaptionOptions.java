// Stand-in for the maker's proprietary media engine, which no registry serves: caption display options
// handed to a player. Subclasses add the platform caption style.
package com.symerex.client.mediaengine;

public class CaptionOptions {
    public float textScale = 1.0f;
}
