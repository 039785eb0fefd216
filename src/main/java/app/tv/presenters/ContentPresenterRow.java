package app.tv.presenters;

import com.symerex.client.connect.core.datasources.ContentData;

import r.m.s.s0;

public class ContentPresenterRow extends s0 {
    public ContentData content;
    public boolean isAvailable;

    public ContentPresenterRow(ContentData content, r.m.s.v_2 presenter) {
        super(presenter);
        this.content = content;
        this.isAvailable = content.isOnAir();
    }
}
