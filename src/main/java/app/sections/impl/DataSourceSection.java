/*
 * Loads one section's items from a single ContentDataSource using the stored argument. load
 * creates the request stream once and caches it, so later calls and subscribers share one request
 * and its outcome. The result is kept in loadedItems.
 */
package app.sections.impl;

import rx.Completable;
import rx.Observable;

import app.analytics.RemoteLogHub;
import app.di.AppComponent;
import app.util.TextBuilders;

import com.symerex.client.connect.core.AppManager;
import com.symerex.client.connect.core.datasources.ContentData;
import com.symerex.client.connect.core.datasources.ContentDataSource;
import com.symerex.client.connect.core.log.event.EventConstants;
import com.symerex.client.connect.core.login.LoginStatus;

import java.util.List;

/**
 * A section defined by a {@link ContentDataSource}.
 **/
public class DataSourceSection implements Section
{
    public final ContentDataSource<?> dataSource;
    public String sectionId;
    public String sectionTitle;
    public String templateId;
    public Object argument;
    public Observable<List<ContentData>> pendingLoad;
    public List<ContentData> loadedItems;

    public DataSourceSection(ContentDataSource datasource, Object argument) {
        this.dataSource = datasource;
        this.argument = argument;
    }

    @Override
    public Completable load() {
        // pendingLoad is built only once. Because cache also replays failures, a failed load keeps
        // failing on later calls.
        if (pendingLoad == null) {
            // defer postpones the login check and the request until the first subscription rather
            // than when load is called.
            pendingLoad = Observable.defer(() -> {
                // The section is refused when the source reports itself available and the user is
                // not logged in. AppManager.component must be a RestClientComponent, or the cast
                // fails.
                if (dataSource.isAvailable() &&
                        ((AppComponent.RestClientComponent) AppManager.component).getLoginController()
                                .getLoginStatus() != LoginStatus.LoggedIn) {
                    // the request is skipped while the user is logged out
                    RemoteLogHub.getInstance().log("f", EventConstants.LogLevel.DEBUG,
                            TextBuilders.newBuilderOf("Section disabled, authentication required")
                                    .append(" for section id = ")
                                    .append(sectionId)
                                    .toString(), new Object[0]);
                    return Observable.error(new Throwable("Section disabled due to authentication"));
                }

                return dataSource.request(argument);
            })
                    .toList()
                    .doOnNext(ls -> { loadedItems = ls; })
                    .cache();
        }

        return Completable.fromObservable(pendingLoad);
    }

    @Override
    public String toString() {
        return TextBuilders.newBuilderOf("Data Source = ")
                .append(dataSource.getClass().getSimpleName()).toString();
    }
}
