package com.symerex.client.connect.mobile.clips;

import android.content.Context;

import com.symerex.client.connect.core.datasources.ContentData;
import com.quadro.tv.platform.R;

import app.landing.ContentAdapter;

import java.util.List;

/**
 * Grid cells of the Clips tab: landscape thumbnail, title and description, without the progress
 * indicator (clips are short). A tap opens the clip's details, as for any content cell.
 */
public class ClipAdapter extends ContentAdapter {
    public ClipAdapter(Context context, List<ContentData> list) {
        super(context, R.layout.music_cell, list);
        showProgress = false;
    }
}
