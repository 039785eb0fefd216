package app.epg;

import com.symerex.client.connect.core.epg.LiveFilter;

import java.util.ArrayList;
import java.util.List;

import app.base.AppServices;
import app.content.AppUtils;
import app.content.dictionary.Dictionary;

/**
 * The TV live guide filters and whether filtering is on. The filters come from the
 * "tv_live_filters" client config value, a JSON array of LiveFilter; each display_name is looked
 * up in the dictionary, so clearing the list makes the next read rebuild the labels in the
 * current language.
 */
public class EpgFilterSettings {

    private static EpgFilterSettings instance;

    public boolean isEnabled;

    private final List<LiveFilter> filters = new ArrayList<>();

    /**
     * The filter of the filtered live screen; its display_name titles the screen.
     */
    public LiveFilter liveFilter = new LiveFilter();

    /**
     * Told when the filtering of the channel list changes, so guides reload their channels.
     */
    public final List<ConfigListener> listeners = new ArrayList<>();

    public interface ConfigListener {
        void onChannelsChanged();
    }

    public static synchronized EpgFilterSettings getInstance() {
        if (instance == null) {
            instance = new EpgFilterSettings();
        }
        return instance;
    }

    public void setEpgFilterEnabled(boolean enabled) {
        boolean changed = isEnabled != enabled;
        isEnabled = enabled;
        if (changed) {
            for (ConfigListener listener : new ArrayList<>(listeners)) {
                listener.onChannelsChanged();
            }
        }
    }

    /**
     * With filtering on, the guide shows only subscribed channels when the client config hides
     * unsubscribed services.
     */
    public boolean getSubscribedOnly() {
        return isEnabled && AppServices.getClientConfig().getBoolean("hide_unsubscribed_services");
    }

    /**
     * Unless unsubscribed content is shown, live program searches are limited to owned offers.
     */
    public boolean isFilterByOffers() {
        return !AppUtils.showsUnsubscribedContent();
    }

    /**
     * Channel numbers of channels that cannot be watched count as wrong numbers when unsubscribed
     * content is not shown.
     */
    public boolean isNumberValidationEnabled() {
        return !AppUtils.showsUnsubscribedContent();
    }

    /**
     * Selects the configured filter of that category; an unknown category becomes a filter of its
     * own, named after it.
     */
    public void setCategoryId(String categoryId) {
        for (LiveFilter filter : getFilters()) {
            if (categoryId.equals(filter.category)) {
                liveFilter = filter;
                return;
            }
        }
        LiveFilter filter = new LiveFilter();
        filter.category = categoryId;
        filter.display_name = categoryId;
        liveFilter = filter;
    }

    /**
     * Selects the configured filter with that display name; other names leave the selection.
     */
    public void setSelectedFilter(String displayName) {
        for (LiveFilter filter : getFilters()) {
            if (filter.display_name.equals(displayName)) {
                liveFilter = filter;
                return;
            }
        }
    }

    /**
     * The filters, loaded from the client config when the list is empty.
     */
    public List<LiveFilter> getFilters() {
        if (filters.isEmpty()) {
            LiveFilter[] configured = AppServices.getClientConfig().getObject("tv_live_filters", LiveFilter[].class);
            if (configured != null) {
                Dictionary dictionary = Dictionary.getInstance();
                for (LiveFilter filter : configured) {
                    filter.display_name = dictionary.lookup(filter.display_name, filter.display_name);
                    filters.add(filter);
                }
            }
        }
        return filters;
    }
}
