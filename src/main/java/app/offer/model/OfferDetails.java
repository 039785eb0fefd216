package app.offer.model;

import com.symerex.client.rest.data.OfferData;

import java.util.Collections;
import java.util.List;

/**
 * An offer from offers.json together with how the offer list shows it (thumbnail and position from
 * the raw offer, when one was listed).
 */
public class OfferDetails {

    public final OfferData offerData;

    public final RawOffer rawOffer;

    public OfferDetails(OfferData offerData, RawOffer rawOffer) {
        this.offerData = offerData;
        this.rawOffer = rawOffer;
    }

    /**
     * "opt-in" or "opt-out" for offers with a trial, null otherwise.
     */
    public String getTrialType() {
        return offerData.trial_type;
    }

    /**
     * Length of the trial in days.
     */
    public int getTrialPeriod() {
        return offerData.trial_duration;
    }

    public String getDays() {
        return String.valueOf(offerData.trial_duration);
    }

    public String getExtendedProperty(String name) {
        return offerData.getExtendedProperty(name);
    }

    public String getDisplayName() {
        String displayName = offerData.getExtendedProperty("display_name");
        return displayName != null && !displayName.isEmpty() ? displayName : offerData.name;
    }

    /**
     * Image formats of the offer's thumbnail; the raw offer's list wins over the offer's own.
     */
    public List<String> getThumbnailFormats() {
        if (rawOffer != null && rawOffer.getThumbnailFormats() != null && !rawOffer.getThumbnailFormats().isEmpty()) {
            return rawOffer.getThumbnailFormats();
        }
        return offerData.thumbnail_formats != null ? offerData.thumbnail_formats : Collections.<String>emptyList();
    }

    public List<String> getImageFormats() {
        return getThumbnailFormats();
    }

    public boolean hasOverlayTag() {
        String tag = offerData.getExtendedProperty("overlay_tag");
        return tag != null && !tag.isEmpty();
    }

    public boolean isDiscontinued() {
        return "true".equalsIgnoreCase(offerData.getExtendedProperty("discontinued"));
    }

    public boolean isHidden() {
        return "true".equalsIgnoreCase(offerData.getExtendedProperty("hidden"));
    }

    public boolean isRestricted() {
        return "true".equalsIgnoreCase(offerData.getExtendedProperty("restricted"));
    }

    @Override
    public String toString() {
        return "OfferDetails{offerData=" + offerData + ", rawOffer=" + rawOffer + "}";
    }
}
