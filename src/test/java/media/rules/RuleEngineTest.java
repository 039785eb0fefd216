/*
 * Checks a rule engine that holds a list of checks and a list of actions under each rule id.
 * trigger runs the actions only when every check gives its expected result, wraps them in optional
 * before and after actions, and returns whether the rule passed. An action can clear proceed on
 * the shared context, which stops the actions after it and the after action.
 */
package media.rules;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import core.Callback;
import core.Logger2;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class RuleEngineTest {

    private final RuleEngine engine = new RuleEngine(new Logger2(false));
    private final List<String> calls = new ArrayList<>();

    /**
     * Builds an action that logs name:ruleId from the RuleContext it receives. With stop set, it
     * also clears proceed to halt the rest of the rule.
     */
    private Callback record(final String name, final boolean stop) {
        return new Callback() {
            @Override
            public Object call(Object value) {
                // The cast works even when trigger was given a null context, as the act:1 entry in
                // the first test shows.
                calls.add(name + ":" + ((RuleContext) value).ruleId);
                if (stop) {
                    ((RuleContext) value).proceed = false;
                }
                return null;
            }
        };
    }

    /**
     * A check whose condition always returns result, paired with the value it expects. The check
     * passes when the two are equal.
     */
    private static RuleCheck check(final boolean result, boolean expected) {
        return new RuleCheck(new Condition2() {
            @Override
            public boolean call(Object value) {
                return result;
            }
        }, expected, "check");
    }

    @Test
    public void actionsRunOnlyWhenEveryCheckGivesItsExpectedResult() {
        engine.afterAction = record("after", false);
        engine.registerRule(1, "pass", Arrays.asList(check(true, true), check(false, false)),
                Collections.singletonList(record("act", false)));
        engine.registerRule(2, "fail", Arrays.asList(check(false, false), check(true, false)),
                Collections.singletonList(record("never", false)));

        // Rule 1 gets true and false as expected, so it passes with a null context. Rule 2's
        // second check gives true where false is expected, so nothing runs. The unregistered id 3
        // returns false.
        assertTrue(engine.trigger(1, null));
        assertFalse(engine.trigger(2, new RuleContext()));
        assertFalse(engine.trigger(3, null));
        // No beforeAction is set in this test, so only act and after are logged.
        assertEquals(Arrays.asList("act:1", "after:1"), calls);
    }

    @Test
    public void clearingProceedStopsLaterActionsAndTheAfterAction() {
        engine.beforeAction = record("before", false);
        engine.afterAction = record("after", false);
        engine.registerRule(7, "stop", Collections.<RuleCheck>emptyList(),
                Arrays.asList(record("first", true), record("second", false)));

        RuleContext context = new RuleContext();
        // A rule with an empty check list passes, and trigger still returns true after an action
        // stops it.
        assertTrue(engine.trigger(7, context));

        // first clears proceed, so second and the after action never run, and the caller's context
        // keeps proceed false.
        assertEquals(Arrays.asList("before:7", "first:7"), calls);
        assertFalse(context.proceed);
    }
}
