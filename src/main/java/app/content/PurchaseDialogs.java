/*
 * Static helpers that build and show alerts through showWithoutActivity for unavailable content,
 * disaster recovery and DNS errors, and that build the search no-results text. The purchase prompt
 * ties into vending: closing it runs the caller's callback and then refreshes vending data.
 */
package app.content;

import android.content.Context;
import android.content.res.Resources;

import com.symerex.client.connect.core.datasources.ContentData;
import com.symerex.client.connect.core.log.event.EventConstants;
import com.symerex.client.connect.core.ui.alert.ErrorType;
import com.symerex.client.connect.core.util.ImmutableMap;
import com.symerex.client.vending.VendingManager;

import app.alert.AlertBuilder;
import app.alert.ErrorAlert;
import app.alert.SimpleAlert;
import app.analytics.RemoteLogHub;
import app.base.AppStrings;
import app.base.DnsSettings;
import app.content.dictionary.Dictionary;
import app.offers.ContentOfferChecker;
import app.util.TextBuilders;

/**
 * A collection of common alert dialogs and messages.
 */
public class PurchaseDialogs {
    /**
     * Returns true only when the content can be bought. Null content returns false with no dialog,
     * and content that cannot be bought shows the purchase dialog and returns false.
     */
    public static boolean checkPurchase(ContentData data, Context context) {
        if (data == null)
            return false;
        if (ContentOfferChecker.isAvailableForPurchase(data))
            return true;
        showPurchaseDialog(data, context, null);
        return false;
    }

    public static void showDisasterRecoveryDialog() {
        AlertBuilder builder = new SimpleAlert.SimpleAlertBuilder();
        builder.messageId = AppStrings.disaster_recovery_message_play;
        builder.positiveButtonTextId = AppStrings.ok;
        builder.showWithoutActivity();
    }

    public static void showPurchaseDialog(ContentData data, Context context, Runnable onOkListener) {
        Resources resources = context.getResources();
        Dictionary dictionary = Dictionary.getInstance();
        // The builder receives a text naming the content's ref type and id, such as Not purchased:
        // content data ref type: X content id: Y.
        app.error.ErrorAlert.Builder builder = new app.error.ErrorAlert.Builder(TextBuilders.newBuilderOf("Not purchased: content data ref type: ").append(data.refType).append(" content id: ").append(data.contentId).toString());
        // The dictionary entry is preferred, and the resource string is the fallback passed to
        // getString.
        String title = dictionary.getString("purchase_alert_title", resources.getString(AppStrings.purchase_alert_title));
        builder.titleId = -1;
        builder.title = title;
        builder.setMessage(dictionary.getString(AppStrings.purchase_alert_message));
        builder.setOkButton();
        // Runs when the dialog is dismissed. The caller's callback runs first, then a vending
        // refresh whose outcome is only logged.
        builder.dismissListener = dialogInterface -> {
            if (onOkListener != null)
                onOkListener.run();
            VendingManager.getInstance().refresh().subscribe(() ->
                            RemoteLogHub.getInstance().log("Vending Dialog", EventConstants.LogLevel.DEBUG,
                                    "Vending refresh complete", new Object[0]),
                    throwable ->
                            RemoteLogHub.getInstance().log("Vending Dialog", EventConstants.LogLevel.ERROR,
                                    TextBuilders.concatThrowable(
                                            "Failed to refresh vending with exception: ",
                                            throwable), new Object[0]));
        };
        builder.showWithoutActivity();
    }

    public static String buildNoResultsMessage(String query) {
        String truncatedQuery = query;
        // Queries over 50 characters are cut to their first 50 and given the dictionary's
        // ellipsis, so a 60-character query shows 50 characters plus the ellipsis. A null query
        // throws NullPointerException.
        if (truncatedQuery.length() > 50) {
            truncatedQuery = truncatedQuery.substring(0, 50)
                    + Dictionary.getInstance().getString(AppStrings.ellipsis);
        }
        return Dictionary.getInstance().getString(AppStrings.no_search_results_message,
                ImmutableMap.of("{QUERY}", truncatedQuery));
    }

    public static void showDnsError(int errorId, Throwable error, DnsSettings dns) {
        // When the DNS settings handle the error themselves, no alert is shown.
        if (dns.onDnsError(error)) {
            return;
        }
        AlertBuilder builder = new ErrorAlert.ErrorAlertBuilder(ErrorType.GENERIC_ERROR);
        builder.titleId = AppStrings.no_dns_title;
        builder.messageId = errorId;
        builder.showWithoutActivity();
    }
}
