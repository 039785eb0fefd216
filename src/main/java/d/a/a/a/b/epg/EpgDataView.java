/*
 * Common contract for guide views: bind to a host and a shared viewport, inflate, refresh, and
 * scroll to a time.
 */
package d.a.a.a.b.epg;

import android.view.LayoutInflater;

public interface EpgDataView {

    void bind(EpgHost host, EpgTimeUtils viewport);

    void inflate(LayoutInflater inflater);

    void refresh();

    void scrollTo(long time);
}
