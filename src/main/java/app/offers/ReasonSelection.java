/*
 * Maps each survey reason to a selected flag, all starting false. Insertion order is kept and
 * duplicates collapse.
 */
package app.offers;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class ReasonSelection {
    public Map<String,Boolean> reasons = new LinkedHashMap<>();
    public ReasonSelection(List<String> reasons) {
        for(String r : reasons) {
            this.reasons.put(r, false);
        }
    }
}
