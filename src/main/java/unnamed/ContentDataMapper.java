/*
 * Maps one ContentData to an Observable of ContentData, with each kind delegating to the
 * ContentPicker held as owner. Kind 0 expands the content. Kind 1 resolves its reference and falls
 * back to the unchanged item on error. Kind 2 resolves options only for shared references. Any
 * other kind throws a NullPointerException.
 */
package unnamed;

import com.symerex.client.connect.core.datasources.ContentData;

import content.resolve.ContentPicker;

import rx.internal.util.ScalarSynchronousObservable;

public final class ContentDataMapper implements rx.functions.Func1<ContentData, rx.Observable<ContentData>> {
    public final int kind;
    public final Object owner;

    public ContentDataMapper(int i, Object obj) {
        this.kind = i;
        this.owner = obj;
    }

    @Override
    public final rx.Observable<ContentData> call(ContentData obj) {
        int i = this.kind;
        if (i != 0) {
            if (i == 1) {
                ContentData contentData = (ContentData) obj;
                kotlin.jvm.internal.Intrinsics.checkExpressionValueIsNotNull(contentData, "it");
                // onErrorResumeNext turns any resolve failure into a one-item stream of the input,
                // so downstream receives the original item instead of an error.
                return ((ContentPicker) this.owner).resolveReference(contentData).onErrorResumeNext(ScalarSynchronousObservable.create(contentData));
            } else if (i == 2) {
                ContentData contentData2 = (ContentData) obj;
                kotlin.jvm.internal.Intrinsics.checkExpressionValueIsNotNull(contentData2, "it");
                // Only a refType exactly equal to shared_ref is resolved. Any other value,
                // including null, passes through unchanged as a one-item Observable.
                if (kotlin.jvm.internal.Intrinsics.areEqual((Object) contentData2.refType, (Object) "shared_ref")) {
                    return ((ContentPicker) this.owner).resolveOptions(contentData2);
                }
                return ScalarSynchronousObservable.create(contentData2);
            } else {
                throw null;
            }
        } else {
            ContentData contentData3 = (ContentData) obj;
            kotlin.jvm.internal.Intrinsics.checkExpressionValueIsNotNull(contentData3, "it");
            return ((ContentPicker) this.owner).expandContent(contentData3);
        }
    }
}
