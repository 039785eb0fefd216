/*
 * Predicate over any value; RuleEngine passes the RuleContext to it.
 */
package media.rules;

public interface Condition2 {
    public boolean call(Object value);
}
