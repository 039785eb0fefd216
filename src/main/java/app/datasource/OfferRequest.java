package app.datasource;

import java.util.ArrayList;
import java.util.List;

/**
 * Filters and sort choice for OfferDataSource; an empty list turns that filter off.
 */
public class OfferRequest {

    public List<String> purchaseTypes = new ArrayList<>();
    public List<String> providerNames = new ArrayList<>();
    public List<String> thirdPartyCatalogs = new ArrayList<>();

    // 1 sorts by created time, any other value by display position
    public int sortOrder = 1;

}
