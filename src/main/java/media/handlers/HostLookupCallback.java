/*
 * Adapter that answers a lookup by passing the string value to the host's session info lookup.
 */
package media.handlers;

import core.Callback;

public class HostLookupCallback implements Callback{
    public final PlaybackHost host;
    public HostLookupCallback(PlaybackHost host) {
        this.host = host;
    }
    @Override
    public Object call(Object value) {
        return this.host.sessionInfo.lookup((String)value);
    }

}
