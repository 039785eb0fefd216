package media.rules;

import java.util.HashMap;
import java.util.Map;

/**
 * Class used as the context for an rule triggered event
 */
public class RuleContext {
    /// Provided to beforeAction and afterAction callbacks to indicate what rule has been triggered
    public int ruleId;
    /// Flag used by rule actions to indicate if subsequent actions are perform or not
    public boolean proceed = true;
    /// Generic dictionary that is populated with context specific information to be used for settings values or passed into
    /// rules actions (via the 'context' argument)
    public Map<String, Object> data;


    /// Retrieves the "value" for the provided key or NULL if not found
    public Object getValue(String key)
    {
        // Returns null both for an absent key and for a key mapped to null.
        return this.data.get(key) != null ? this.data.get(key) : null;
    }

    /**
     * data starts empty and proceed starts true. ruleId stays 0 until RuleEngine.trigger assigns
     * it.
     */
    public RuleContext()
    {
        data = new HashMap<>();
    }
}
