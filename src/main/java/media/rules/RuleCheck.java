package media.rules;

/**
 * The check passes when the condition's result equals expected, so expected false tests for a
 * false condition.
 */
public class RuleCheck {
    /// Test function to check if the condition is valid or not
    public Condition2 condition;
    /// Result value expected from the condition
    public boolean expected;
    /// Human readable description message to be logged if the Condition does not equal Result
    public String description;

    public RuleCheck(Condition2 condition, boolean expected, String description) {
        this.condition = condition;
        this.expected = expected;
        this.description = description;
    }

}
