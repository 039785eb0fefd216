package media.rules;

import app.util.TextBuilders;
import core.Callback;
import core.Logger2;
import java.util.ArrayList;
import java.util.List;

public class RuleEngine {
    public String logTag;
    /// Reference to logger to be used for tracing
    public Logger2 logger;
    /// Contains all the rules handled by the engine
    public List<Rule> rules;
    /// Callback to be triggered prior to performing the rules actions
    /// Note: This is only called if the rules checks have passed
    /// Note: If beforeAction sets the rule context "proceed" flag to false then the rules actions will not be performed or the afterAction invoked
    public Callback beforeAction;
    // Callback to be invoked after the rules actions have performed
    /// Note: This is only called if the rules checks have passed and the rules context "proceed" flag is still set to true
    public Callback afterAction;

    /**
     * Throws Error rather than Exception, so catch (Exception) handlers will not catch it.
     */
    public RuleEngine(Logger2 logger) {
        this.logTag = "MediaHeartbeat-RuleEngine";
        if (logger == null) {
            throw new Error("Reference to the logger cannot be NULL.");
        }
        this.logger = logger;
        this.rules = new ArrayList<>();
    }

    /// Adds a new rule to make available for triggering at a later time
    public void registerRule(int ruleId, String name, List<RuleCheck> checks, List<Callback> actions)
    {
        // Duplicate ids are not rejected. Trigger always uses the earliest registered rule with
        // that id.
        this.rules.add(new Rule(ruleId, name, checks, actions));
    }
    /**
     * Returns true once the checks pass and the action phase starts, even if proceed later stops
     * actions. Returns false for an unknown id or a failed check.
     */
    public boolean trigger(int ruleId, RuleContext context)
    {
        boolean handled = false;

        Rule rule = null; // look up the rule by its id
        for(int i = 0, il = this.rules.size(); i < il; i++) {
            if(this.rules.get(i).id == ruleId) {
                rule = this.rules.get(i);
                break;
            }
        }

        if (rule != null) {
            // A context created here is not returned, so data written by actions is lost to the
            // caller.
            if (context == null) {
                // lazy initialise the context value on first trigger attempt, if not passed in
                context = new RuleContext();
            }
            // Assign the current ruleId into the context (so that any actions, invoked later, can detect what was the originating rule)
            context.ruleId = ruleId;

            boolean failed = false;
            // An empty checks list leaves failed false, so the rule passes and its actions run.
            for(int i = 0; i < rule.checks.size(); i++) {
                // Stop at the first condition that does not give the expected result
                RuleCheck check = rule.checks.get(i);
                // Conditions can read the context's ruleId, because it is assigned before the
                // checks run.
                if (check.condition.call(context) != check.expected) {
                    failed = true;
                }
                else {
                    failed = false;
                }

                if (failed) {
                    // One of the conditions has failed so this rule is not to proceed further
                    this.logger.debug(this.logTag, rule.name + " -  " + check.description);
                    break;
                }
            }

            if (!failed) {
                // An action may stop any subsequent action from being invoked by flipping the 'proceed' flag to false

                // We set the 'proceed' flag to be true to signify that we intend to perform an action (or actions)
                // The 'proceed' flag may be set to false by the beforeAction or one of the actions registered with this rule.
                context.proceed = true;

                // Trigger the beforeAction()
                if (this.beforeAction != null) {
                    this.beforeAction.call(context);
                }

                // We invoke each action in order with the current state action
                for(int i = 0; i < rule.actions.size(); i++) {
                    // Loop thru each action
                    Callback action = rule.actions.get(i);

                    // Tested before each action. A false set by beforeAction skips every action,
                    // and a false set by an action skips only the actions after it.
                    if (!context.proceed) {
                        // It appears that an action has flipped the 'proceed' flag thereby stopping further actions from processing
                        this.logger.trace(this.logTag, TextBuilders.newBuilderOf("Stopping actions for ").append(rule.name).toString());
                        break;
                    }

                    // An exception thrown here leaves trigger, skipping the remaining actions and
                    // afterAction.
                    action.call(context);
                }

                // Trigger the afterAction() but only if the context 'proceed' flag is still set to true
                if (this.afterAction != null && context.proceed) {
                    this.afterAction.call(context);
                }
                handled = true;
            }
        }
        else
        {
            // no rule is registered with this id
            logger.warn(this.logTag, "No registered event found for ruleName " + ruleId);
        }
        return handled;
    }

}
