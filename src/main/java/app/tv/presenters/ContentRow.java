package app.tv.presenters;

import com.symerex.client.connect.core.datasources.ContentData;

import r.m.s.s0;

public class ContentRow extends s0 {
    public ContentData content;

    public boolean isAvailable;

    public ContentRow(ContentData content) {
        this.content = content;
        this.isAvailable = content.isOnAir();
    }
}
