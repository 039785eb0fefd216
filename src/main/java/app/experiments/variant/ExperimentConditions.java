/*
 * Evaluates an experiment's prerequisite map against the current login status and the purchase
 * state of offers known to the vending manager. The constructor registers one condition per
 * prerequisite key. matchesConditions looks each key up and hands the whole map to that condition,
 * which reads only its own entry.
 */
package app.experiments.variant;

import com.symerex.client.connect.core.login.LoginController;
import com.symerex.client.connect.core.login.LoginStatus;
import com.symerex.client.vending.VendingManager;

import app.track.model.StringUtils;
import app.vending.Offer;

import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ExperimentConditions {

    /**
     * Keyed by prereq name; only the two keys registered in the constructor are recognised.
     */
    public Map<String, Condition> conditions = new HashMap<String, Condition>();
    public VendingManager vendingManager;

    public ExperimentConditions(VendingManager vendingManager, LoginController loginController) {
        this.vendingManager = vendingManager;
        conditions.put("authentication", new AuthenticationCondition(loginController));
        conditions.put("offer_ids_subscription", new OfferIdsCondition());
    }

    // Every prerequisite key needs a known condition that matches.
    public boolean matchesConditions(Map<String, String> prereqs) {
        // An empty map passes. The first unknown or failing key returns false without checking the
        // rest.
        for (String keys : prereqs.keySet()) {
            Condition condition = conditions.get(keys);
            if (condition != null && condition.matches(prereqs)) {
                continue;
            }
            return false;
        }
        return true;
    }

    public interface Condition {

        boolean matches(Map<String, String> prereqs);

    }

    /**
     * Passes when any listed state fits: "primary" needs LoggedIn, and "anonymous" accepts any
     * other status. Unrecognised tokens are skipped, so a list holding only those fails, while a
     * split that produces no tokens passes.
     */
    public class AuthenticationCondition implements Condition {

        public final LoginController loginController;

        public AuthenticationCondition(LoginController loginController) {
            this.loginController = loginController;
        }

        @Override
        public boolean matches(Map<String, String> prereqs) {
            // Reached through matchesConditions only for maps that contain this key.
            String states = prereqs.get("authentication");
            String[] filters = states.split("");
            if (filters.length == 0) {
                return true;
            }
            for (String state : filters) {
                if ("primary".equals(state)) {
                    if (loginController.getLoginStatus() == LoginStatus.LoggedIn) {
                        return true;
                    }
                } else if ("anonymous".equals(state)) {
                    if (loginController.getLoginStatus() != LoginStatus.LoggedIn) {
                        return true;
                    }
                }
            }
            return false;
        }

    }

    /**
     * Each id that offerIdPattern finds in the filter string must hold: a plain id needs a
     * purchased offer, and a negated id needs an unpurchased one. Ids the vending manager can't
     * find are skipped rather than failing. A missing or empty filter string passes.
     */
    public class OfferIdsCondition implements Condition {

        public Pattern offerIdPattern;

        public OfferIdsCondition() {
            this.offerIdPattern = Pattern.compile("");
        }

        // An id prefixed with '!' requires the offer not to be purchased.
        @Override
        public boolean matches(Map<String, String> prereqs) {
            String filtersString = prereqs.get("offer_ids_subscription");
            if (StringUtils.isEmpty(filtersString)) {
                return true;
            }
            Matcher matcher = offerIdPattern.matcher(filtersString);
            while (matcher.find()) {
                String offerId = matcher.group();
                if (offerId.charAt(0) == 33) {
                    // Drops the leading marker before the lookup.
                    Offer offer = vendingManager.findOffer(offerId.substring(1, offerId.length()));
                    if (offer != null && offer.isPurchased()) {
                        return false;
                    }
                } else {
                    Offer offer = vendingManager.findOffer(offerId);
                    if (offer != null && !offer.isPurchased()) {
                        return false;
                    }
                }
            }
            return true;
        }

    }
}
