/*
 * Stateless Func1, shared through the single INSTANCE, that tags each ContentData passing through
 * a stream as a PROFILE_RECOMMENDATION item.
 */
package app.datasource;

import rx.functions.Func1;

import com.symerex.client.connect.core.datasources.ContentData;
import com.symerex.client.connect.core.datasources.ContentDataSource;

/**
 * Marks content data as a profile recommendation.
 */

public final class ProfileRecommendationMapper implements Func1 {

    public static final ProfileRecommendationMapper INSTANCE = new ProfileRecommendationMapper();

    private ProfileRecommendationMapper() {
    }

    @Override
    public final Object call(Object o) {
        // Mutates and returns the same object rather than a copy; an input that is not ContentData
        // throws ClassCastException.
        ContentData data = (ContentData) o;
        data.dataSourceType = ContentDataSource.Type.PROFILE_RECOMMENDATION;
        return data;
    }

}
