package unnamed;

import com.symerex.client.connect.core.datasources.ContentData;

import content.resolve.ContentPicker;

import rx.internal.util.ScalarSynchronousObservable;

/**
 * Maps one ContentData through the ContentPicker held in owner. Kind 0 expands, 1 resolves
 * references, 2 handles shared refs, and other kinds throw.
 */
public final class ContentDataMapper<T, R> implements c0.e0.n {
    public final int kind;
    public final Object owner;

    public ContentDataMapper(int i, Object obj) {
        this.kind = i;
        this.owner = obj;
    }

    @Override
    public final Object call(Object obj) {
        int i = this.kind;
        if (i != 0) {
            if (i == 1) {
                ContentData contentData = (ContentData) obj;
                x.i.b.g.b(contentData, "it");
                return ContentPicker.resolveReference((ContentPicker) this.owner, contentData).a(new ScalarSynchronousObservable(contentData));
            } else if (i == 2) {
                ContentData contentData2 = (ContentData) obj;
                x.i.b.g.b(contentData2, "it");
                // refType is checked against "shared_ref". Items that pass go through
                // resolveOptions, and the rest are wrapped unchanged as one item.
                if (x.i.b.g.a((Object) contentData2.refType, (Object) "shared_ref")) {
                    return ((ContentPicker) this.owner).resolveOptions(contentData2);
                }
                return new ScalarSynchronousObservable<>(contentData2);
            } else {
                throw null;
            }
        } else {
            ContentData contentData3 = (ContentData) obj;
            x.i.b.g.b(contentData3, "it");
            return ContentPicker.expandContent((ContentPicker) this.owner, contentData3);
        }
    }
}
