package media.rules;

import core.Callback;
import java.util.List;

/**
 * Checks run in list order and stop at the first failure. Actions run in order only after every
 * check passes.
 */
public class Rule {
    public int id;
    public String name;
    /// List of functions that are tested when evaluating the rule
    public List<RuleCheck> checks;
    /// List of actions to be carried when the rules conditions have been met
    public List<Callback> actions;

    public Rule(int id, String name, List<RuleCheck> checks, List<Callback> actions) {
        this.id = id;
        this.name = name;
        this.checks = checks;
        this.actions = actions;
    }
}
