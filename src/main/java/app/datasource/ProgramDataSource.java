/*
 * Looks up one program by id through the channel manager and emits it as a single content item.
 */
package app.datasource;

import rx.functions.Func1;
import rx.Observable;

import com.symerex.client.connect.core.AppManager;
import com.symerex.client.connect.core.datasources.ContentData;
import com.symerex.client.connect.core.datasources.ContentDataSource;
import com.symerex.client.rest.data.ProgramData;

import app.content.util.ContentUtils;

/**
 * Content data source for program data
 *
 * Fetches a single program by id
 */
public class ProgramDataSource extends ContentDataSource {
    @Override
    public boolean isAvailable() { return false; }
    public ProgramDataSource() {
        super(Type.PROGRAM, String.class);
    }

    @Override
    public Observable fetch(Object request) {
        String programId = (String) request;
        // The result of getProgramById is mapped and converted with toObservable. hasMore is
        // cleared on completion, since a single lookup has no further page.
        return AppManager.coreManager.getChannelManager().getProgramById(programId)
                .map((Func1<ProgramData, ContentData>) ContentUtils::programToContentData)
                .toObservable()
                .doOnCompleted(() -> hasMore = false);
    }
}
