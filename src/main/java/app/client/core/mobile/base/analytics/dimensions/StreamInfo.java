/*
 * Packs the ten values of one stream session into numbered custom dimension slots of the
 * Dimensions base. A single constructor call carries them all, and no slot is set anywhere else in
 * this class.
 */
package app.client.core.mobile.base.analytics.dimensions;

/**
 * Custom dimensions of one stream session.
 */
public class StreamInfo extends Dimensions {

    public StreamInfo(String bitrate, String mediaType, String serviceType, String recordingType,
            String controller, String streamKey, String networkType, String channelType,
            String streamIndexFrom, String streamIndexTo) {
        setDimension(10, bitrate);
        setDimension(15, mediaType);
        setDimension(33, serviceType);
        setDimension(34, recordingType);
        setDimension(35, controller);
        setDimension(36, streamKey);
        // networkType goes to slot 2, outside the numeric run used by the other values. Changing
        // any slot number moves that value into a different dimension.
        setDimension(2, networkType);
        setDimension(37, channelType);
        setDimension(116, streamIndexFrom);
        setDimension(117, streamIndexTo);
    }
}
