package app.recents;

import c0.f0.d.h;
import c0.p;

import com.symerex.client.rest.data.RecentsListItem;

import d.a.a.recents.RecentsEntry;
import d.a.a.recents.RecentsQuery;
import app.tv.core.recents.RecentsSource;

import java.util.Collections;
import java.util.List;

/**
 * Placeholder source used while no profile is active. Every read yields an empty list, null or
 * zero, and the save reports false.
 */
public class EmptyRecentsSource implements RecentsSource {

    @Override
    public c0.t_2<List<RecentsEntry>> fetchRecents(RecentsQuery query) {
        List<RecentsEntry> data = Collections.emptyList();
        return new h<>(data);
    }

    @Override
    public c0.t_2<List<RecentsEntry>> fetchAll() {
        List<RecentsEntry> data = Collections.emptyList();
        return new h<>(data);
    }

    @Override
    public c0.t_2<List<RecentsEntry>> loadLocal() {
        List<RecentsEntry> data = Collections.emptyList();
        return new h<>(data);
    }

    @Override
    public void clear() {
    }

    @Override
    public List<RecentsEntry> getLocal() {
        return Collections.emptyList();
    }

    @Override
    public c0.t_2<Boolean> saveRecents(List<RecentsListItem> items) {
        // Nothing is stored here, so saving always reports false.
        return new h<>(false);
    }

    @Override
    public RecentsEntry getRecent(String refId) {
        return null;
    }

    @Override
    public long getResumePosition(String refId) {
        return 0;
    }

    @Override
    public p<Boolean> getUpdates() {
        return null;
    }
}
