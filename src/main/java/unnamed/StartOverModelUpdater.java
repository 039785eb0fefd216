/*
 * Rx consumer that stores a received list as the items of the StartOverPlaybackOptionModel held in
 * model. A null list is ignored and the current items stay in place. A null model throws a
 * NullPointerException. Kinds 0 and 1 behave the same, and any other kind throws.
 */
package unnamed;

import com.symerex.client.connect.core.models.StartOverPlaybackOptionModel;

import java.util.List;

public final class StartOverModelUpdater<T> implements rx.functions.Action1 {
    public final int kind;
    public final Object model;

    public StartOverModelUpdater(int i, Object obj) {
        this.kind = i;
        this.model = obj;
    }

    @Override
    public final void call(Object obj) {
        int i = this.kind;
        if (i != 0) {
            if (i == 1) {
                // The cast to the raw List comes before the null test, so a non-null value that is
                // not a List fails with ClassCastException.
                List list2 = (List) obj;
                if (list2 != null) {
                    StartOverPlaybackOptionModel startOverPlaybackOptionModel = (StartOverPlaybackOptionModel) this.model;
                    if (startOverPlaybackOptionModel != null) {
                        kotlin.jvm.internal.Intrinsics.checkParameterIsNotNull(list2, "<set-?>");
                        startOverPlaybackOptionModel.setItems(list2);
                    } else {
                        throw null;
                    }
                }
            } else {
                throw null;
            }
        } else {
            List list3 = (List) obj;
            if (list3 != null) {
                StartOverPlaybackOptionModel startOverPlaybackOptionModel2 = (StartOverPlaybackOptionModel) this.model;
                if (startOverPlaybackOptionModel2 != null) {
                    kotlin.jvm.internal.Intrinsics.checkParameterIsNotNull(list3, "<set-?>");
                    startOverPlaybackOptionModel2.setItems(list3);
                } else {
                    throw null;
                }
            }
        }
    }
}
