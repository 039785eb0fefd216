/*
 * Rx function that maps a SupportedMediaType to the result of StartupTemplateTask.fetchTemplates.
 * It passes the task held in repository, the CoreAPI held in coreApi and six String values
 * captured at construction. Kind 0 passes thumbnail-list as the name argument and kind 1 passes
 * thumbnails; any other kind throws a NullPointerException. Every captured value is stored as
 * Object and cast on each call, so a wrong type shows up only when call runs, as a
 * ClassCastException.
 */
package unnamed;

import com.symerex.client.connect.core.media.constants.SupportedMediaType;
import com.symerex.client.rest.CoreAPI;

import app.startup.tasks.StartupTemplateTask;

public final class ThumbnailFetchFunction<T, R> implements rx.functions.Func1 {

    public final Object coreApi;
    public final Object extra1;
    public final Object extra2;
    public final Object extra3;
    public final Object extra4;
    public final Object extra5;
    public final Object extra6;
    public final int kind;
    public final Object repository;

    /**
     * obj goes to repository, obj2 to coreApi, and obj3 through obj8 go to extra1 through extra6.
     * They reach fetchTemplates in that same order.
     */
    public ThumbnailFetchFunction(int i, Object obj, Object obj2, Object obj3, Object obj4, Object obj5, Object obj6, Object obj7, Object obj8) {
        this.kind = i;
        this.repository = obj;
        this.coreApi = obj2;
        this.extra1 = obj3;
        this.extra2 = obj4;
        this.extra3 = obj5;
        this.extra4 = obj6;
        this.extra5 = obj7;
        this.extra6 = obj8;
    }

    @Override
    public final Object call(Object obj) {
        int i = this.kind;
        if (i != 0) {
            if (i == 1) {
                SupportedMediaType supportedMediaType = (SupportedMediaType) obj;
                StartupTemplateTask startupTemplateTask = (StartupTemplateTask) this.repository;
                CoreAPI coreAPI = (CoreAPI) this.coreApi;
                // Only coreAPI and the incoming type are null-checked. A null repository or null
                // extras pass through without a check.
                kotlin.jvm.internal.Intrinsics.checkExpressionValueIsNotNull(coreAPI, "coreAPI");
                kotlin.jvm.internal.Intrinsics.checkExpressionValueIsNotNull(supportedMediaType, "type");
                return StartupTemplateTask.fetchTemplates(startupTemplateTask, "thumbnails", coreAPI, supportedMediaType, (String) this.extra1, (String) this.extra2, (String) this.extra3, (String) this.extra4, (String) this.extra5, (String) this.extra6);
            }
            throw null;
        }
        SupportedMediaType supportedMediaType2 = (SupportedMediaType) obj;
        StartupTemplateTask startupTemplateTask2 = (StartupTemplateTask) this.repository;
        CoreAPI coreAPI2 = (CoreAPI) this.coreApi;
        kotlin.jvm.internal.Intrinsics.checkExpressionValueIsNotNull(coreAPI2, "coreAPI");
        kotlin.jvm.internal.Intrinsics.checkExpressionValueIsNotNull(supportedMediaType2, "type");
        return StartupTemplateTask.fetchTemplates(startupTemplateTask2, "thumbnail-list", coreAPI2, supportedMediaType2, (String) this.extra1, (String) this.extra2, (String) this.extra3, (String) this.extra4, (String) this.extra5, (String) this.extra6);
    }
}
