// Stand-in for the maker's proprietary media engine, which no registry serves: the error a player reports
// when the DRM licence request fails.
package com.symerex.client.mediaengine.player.exo2;

import com.symerex.client.mediaengine.MediaException;

public class GetLicenseException extends MediaException {
    public GetLicenseException(Throwable cause, String message) {
        super(cause, message);
    }
}
