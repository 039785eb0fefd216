/*
 * Maps each id of the form is_paused.<suffix> to what the registered is_paused callback returns
 * for that suffix, skipping all other ids.
 */
package media.handlers;

import core.Callback;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class PausedStateParser implements Callback {
    public final Map handlers;

    public PausedStateParser(final PlaybackHost host, final Map handlers) {
        this.handlers = handlers;
    }
    @Override
    public Object call(Object value) {
        // The result stays null for a null or empty list, but is an empty map when ids exist and
        // none match.
        Map lookupValues = null;

        final ArrayList<String> ids =(ArrayList<String>) value;
        if (ids != null && ids.size() > 0) {
            for (String id : ids) {
                if (lookupValues == null) {
                    // lazy initialise the lookup values
                    lookupValues = new HashMap<>();
                }

                // Parse for the 'is_paused' values only
                if (id.startsWith("is_paused")) {
                    // split takes a regex, so is_paused.main yields ["", "main"], while a bare
                    // is_paused yields one chunk and is skipped.
                    String[] chunks = id.split("is_paused.");

                    if (chunks.length > 1) {
                        Callback lookup = (Callback) handlers.get("is_paused");
                        lookupValues.put(id, lookup.call(chunks[1]));
                    }
                }
            }
        }
        return lookupValues;

    }
}
