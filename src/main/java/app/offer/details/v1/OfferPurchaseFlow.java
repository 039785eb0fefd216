/*
 * A purchase manager that also keeps the login controller's auth controller. The auth controller
 * is fetched once in the constructor, after the superclass is set up.
 */
package app.offer.details.v1;

import android.content.Context;

import com.symerex.client.auth.AuthController;
import com.symerex.client.connect.core.login.LoginController;

import app.offers.PurchaseManager;

public class OfferPurchaseFlow extends PurchaseManager {

    public final AuthController authController;

    public OfferPurchaseFlow(Context context, LoginController loginController) {
        super(context, loginController);

        this.authController = loginController.getAuthController();
    }

}
