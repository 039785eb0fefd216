/*
 * Copies the view ids of the mobile legal menu from the generated R.id class into plain constants
 * in this package. Each field holds exactly the R.id value of the same name, so changing the
 * layout ids changes these values too.
 */
package app.landing;

import com.quadro.tv.platform.R;

public final class ViewIds {

    /**
     * The private constructor keeps the class from being created from outside; it only holds
     * constants.
     */
    private ViewIds() {
    }

    /**
     * Most options come as an option id plus a _separator id. Privacy policy has a _text id
     * instead of a bare option id, and terms_condition has no separator id here.
     */
    public static final int mobile_legal_menu_option_about_nielsen = R.id.mobile_legal_menu_option_about_nielsen;
    public static final int mobile_legal_menu_option_about_nielsen_separator = R.id.mobile_legal_menu_option_about_nielsen_separator;
    public static final int mobile_legal_menu_option_accessibility_statement = R.id.mobile_legal_menu_option_accessibility_statement;
    public static final int mobile_legal_menu_option_accessibility_statement_separator = R.id.mobile_legal_menu_option_accessibility_statement_separator;
    public static final int mobile_legal_menu_option_dns = R.id.mobile_legal_menu_option_dns;
    public static final int mobile_legal_menu_option_dns_separator = R.id.mobile_legal_menu_option_dns_separator;
    public static final int mobile_legal_menu_option_privacy_center = R.id.mobile_legal_menu_option_privacy_center;
    public static final int mobile_legal_menu_option_privacy_center_separator = R.id.mobile_legal_menu_option_privacy_center_separator;
    public static final int mobile_legal_menu_option_privacy_policy_separator = R.id.mobile_legal_menu_option_privacy_policy_separator;
    public static final int mobile_legal_menu_option_privacy_policy_text = R.id.mobile_legal_menu_option_privacy_policy_text;
    public static final int mobile_legal_menu_option_terms_condition = R.id.mobile_legal_menu_option_terms_condition;
}
