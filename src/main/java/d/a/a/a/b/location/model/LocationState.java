package d.a.a.a.b.location.model;

import com.symerex.client.connect.core.location.LocationChecker;
import com.symerex.client.connect.core.location.data.CountryInformation;

/**
 *  An instance of this class represents a snapshot of the data regarding the location of a media
 *  player instance, which consists of the region and the country the player currently is located in,
 *  the geo permission status for the application, the coordinates of the location and whether
 *  the device location services are enabled.
 */
public class LocationState {
    /**
     * An instance of this class represents the storage for the permission related information
     * about the application, such as the current status of permission (with enum type
     * {@link com.symerex.client.connect.core.location.LocationChecker.LOCATION_PERMISSION_STATUS} and
     * a description for the permission status.
     */
    public class PermissionHolder {
        /**
         * The default is QUERY_SUCCESS, so a state built with the no-argument constructor reports
         * success until the status is overwritten; description stays null.
         */
        public LocationChecker.LOCATION_PERMISSION_STATUS status
                = LocationChecker.LOCATION_PERMISSION_STATUS.QUERY_SUCCESS;
        public String description;
    }

    public String regionName;
    public CountryInformation country;          // the corresponding country
    public PermissionHolder permissionHolder;
    public double latitude;
    public double longitude;
    public boolean locationEnabled;

    /**
     *  Default constructor, it just sets up the permission holder but leaves the other attributes
     *  empty.
     */
    public LocationState() {
        // Both constructors create the holder, so permissionHolder is never null after
        // construction. Other fields keep Java defaults: null name and country, 0.0 coordinates,
        // false.
        permissionHolder = new PermissionHolder();
    }

    /**
     * Constructor that accepts all the paramters contained in the class.
     * @param state Not stored
     * @param city Stored as the region name
     * @param country Country i.t.o. CountryInformation object
     * @param status Permission status of the application
     * @param latitude Latitude of the location
     * @param longitude Longitude
     * @param locationEnabled Information whether the device location services are enabled.
     */
    public LocationState(
            final String state, final String city,
            final CountryInformation country,
            final LocationChecker.LOCATION_PERMISSION_STATUS status,
            double latitude, double longitude,
            boolean locationEnabled) {
        // PermissionHolder is an inner class, so it needs this instance and must exist before its
        // status is assigned below.
        permissionHolder = new PermissionHolder();
        // City becomes the region name; the state argument is dropped.
        this.regionName = city;
        this.country = country;
        this.permissionHolder.status = status;
        this.latitude = latitude;
        this.longitude = longitude;
        this.locationEnabled = locationEnabled;

    }
}
