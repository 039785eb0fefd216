/*
 * Republishes seven R.style values under the same names; despite the class name, none comes from
 * R.layout.
 */
package app.animation;

import com.quadro.tv.platform.R;

public final class CardLayoutIds {

    /**
     * Private, so the class is not instantiated from outside and is used only through its static
     * fields.
     */
    private CardLayoutIds() {
    }

    public static final int ChannelImageCardView = R.style.ChannelImageCardView;
    public static final int EpisodeImageCardView = R.style.EpisodeImageCardView;
    public static final int MainImageCardView = R.style.MainImageCardView;
    public static final int ManageRecordingViewImageCardView = R.style.ManageRecordingViewImageCardView;
    public static final int RecentlyWatchedImageCardView = R.style.RecentlyWatchedImageCardView;
    public static final int RecordingSecondaryDataTitleStyle = R.style.RecordingSecondaryDataTitleStyle;
    public static final int TextHeaderTitleStyle = R.style.TextHeaderTitleStyle;
}
