/*
 * Lists the layout names the app recognises, kept as a static set so callers can check membership.
 */
package app.content.model;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

public class LayoutTypes {

    /**
     * The set is a public mutable HashSet, and lookups are exact, case-sensitive string matches,
     * so a differently cased or unlisted name is not found.
     */
    public static final Set<String> knownLayouts =
            new HashSet<>(Arrays.asList(
                    "full_bleed",
                    "poster_grid",
                    "landscape_grid",
                    "poster_brief",
                    "landscape_brief",
                    "poster_horizontal",
                    "landscape_horizontal",
                    "landscape_horizontal_snap",
                    "small_landscape_list",
                    "logo_grid",
                    "logo_brief",
                    "logo_horizontal",
                    "card_horizontal"));
}
